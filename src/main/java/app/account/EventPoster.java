/*
 * Publishes AppEvent instances on the greenrobot EventBus default instance and registers or
 * unregisters EventListener objects with it. The class holds no state besides its lazily created
 * singleton, so each post method builds one event and posts it, leaving delivery to EventBus.
 * Several methods fix a type code the caller cannot choose: postGroupId through postGroupTypeAlt
 * for MemberEvent, and postConversation and postConversationAlt for ConversationEvent.
 */
package app.account;

import com.baidu.location.BDLocation;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.CircleMember;
import com.zebra.android.bo.City;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class EventPoster {
    /**
     * Created on the first getInstance call; that method is synchronized, so concurrent first
     * calls still yield a single instance.
     */
    private static EventPoster instance = null;

    private EventPoster() {
    }

    public synchronized static EventPoster getInstance() {
        if (instance == null) {
            instance = new EventPoster();
        }
        return instance;
    }

    public void unregister(EventListener eventListener) {
        // Guarded by isRegistered, so unregistering a listener that is not registered does
        // nothing.
        if (EventBus.getDefault().isRegistered(eventListener)) {
            EventBus.getDefault().unregister(eventListener);
        }
    }

    public void register(EventListener eventListener) {
        // Guarded the same way, so registering the same listener twice does nothing the second
        // time.
        if (!EventBus.getDefault().isRegistered(eventListener)) {
            EventBus.getDefault().register(eventListener);
        }
    }

    public void postUser(Credential user) {
        // Posting null is how SessionManager2.logout signals that no user is logged in.
        EventBus.getDefault().post(new AppEvent.UserEvent(user));
    }

    public void postNumber(int value) {
        EventBus.getDefault().post(new AppEvent.NumberEvent(value));
    }

    public void postFlag(boolean flag) {
        EventBus.getDefault().post(new AppEvent.FlagEvent(flag));
    }

    public void postLocation(BDLocation location, String address) {
        EventBus.getDefault().post(new AppEvent.LocationEvent(location, address));
    }

    public void postGroupId(String groupId) {
        // Type 0 is MemberEvent.TYPE_PRIMARY; the members map is null.
        EventBus.getDefault().post(new AppEvent.MemberEvent(groupId, 0));
    }

    public void postGroupType(String groupId) {
        // Type 1 is TYPE_SECONDARY; the members map is null.
        EventBus.getDefault().post(new AppEvent.MemberEvent(groupId, 1));
    }

    public void postGroupMembers(String groupId, Map<String, CircleMember> members) {
        // Type 3 (TYPE_QUATERNARY) is the only MemberEvent posted with a members map.
        EventBus.getDefault().post(new AppEvent.MemberEvent(groupId, 3, members));
    }

    public void postGroupTypeAlt(String groupId) {
        // Type 2 is TYPE_TERTIARY; the members map is null.
        EventBus.getDefault().post(new AppEvent.MemberEvent(groupId, 2));
    }

    public void postConversation(String conversationId) {
        // Type 0 is ConversationEvent.TYPE_PRIMARY; postConversationAlt below posts TYPE_SECONDARY
        // (1).
        EventBus.getDefault().post(new AppEvent.ConversationEvent(conversationId, 0));
    }

    public void postConversationAlt(String conversationId) {
        EventBus.getDefault().post(new AppEvent.ConversationEvent(conversationId, 1));
    }

    public void postCircleAdd(String circleId, CircleInfo circleInfo) {
        EventBus.getDefault().post(new AppEvent.CircleAddEvent(circleId, circleInfo));
    }

    public void postCircleUpdate(String circleId, CircleInfo circleInfo) {
        EventBus.getDefault().post(new AppEvent.CircleUpdateEvent(circleId, circleInfo));
    }

    public void postCity(City city) {
        EventBus.getDefault().post(new AppEvent.CityEvent(city));
    }

    public void postDismiss() {
        EventBus.getDefault().post(new AppEvent.DismissEvent());
    }

    public void postToken(String token) {
        EventBus.getDefault().post(new AppEvent.TokenEvent(token));
    }

    public void postRefresh() {
        EventBus.getDefault().post(new AppEvent.RefreshEvent());
    }

    public void postName(String name) {
        EventBus.getDefault().post(new AppEvent.NameEvent(name));
    }

    public void postTab() {
        // The tab value is fixed at 1; callers cannot choose another.
        EventBus.getDefault().post(new AppEvent.TabEvent(1));
    }

    public void postReset() {
        EventBus.getDefault().post(new AppEvent.ResetEvent());
    }

    public void postStringPair(String first, String second) {
        EventBus.getDefault().post(new AppEvent.StringPairEvent(first, second));
    }

    public void postMovementType(Movement movement, int type) {
        EventBus.getDefault().post(new AppEvent.MovementTypeEvent(movement, type));
    }

    public void postType(int type) {
        EventBus.getDefault().post(new AppEvent.TypeEvent(type));
    }

    public void postMovement(Movement movement) {
        EventBus.getDefault().post(new AppEvent.MovementEvent(movement));
    }

    public void postIndex(int index) {
        EventBus.getDefault().post(new AppEvent.IndexEvent(index));
    }
}
