/*
 * Names ten social request kinds as plain constants with no fields or methods.
 */
package app.api;

public enum SocialRequestType
{
	CIRCLE_PRIVACY_SETTING,
	CIRCLE_PRIVACY_REQUEST,
	CIRCLE_INFO_EDIT,
	GET_USER_CIRCLELIST,
	GET_NEARBY_USERINFO,
	GET_RECMD_INFO,
	GET_CONTINUE_SIGN_DAY,
	GET_RECMD_USERLIST,
	SEND_SHARE_POINT,
	GET_CARD_LIST;
}
