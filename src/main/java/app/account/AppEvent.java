/*
 * Defines the immutable event payloads that EventPoster wraps and publishes on the default
 * EventBus for EventListener subscribers. Each nested class implements AppEvent and holds only
 * values fixed at construction, read back through getters, so a receiver tells events apart by
 * their class and then reads the fields. Most constructors are package-private, so outside
 * app.account these events are created through EventPoster. NumberEvent, UserEvent, FlagEvent and
 * LocationEvent, plus the three data-less events with implicit constructors, can be built
 * anywhere.
 */
package app.account;

import com.baidu.location.BDLocation;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.CircleMember;
import com.zebra.android.bo.City;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;

import java.util.Map;

/**
 * A marker type with no methods; classes nested in an interface are implicitly public and static,
 * so each event is created without an enclosing instance.
 */
public interface AppEvent {

    /**
     * ResetEvent, RefreshEvent and DismissEvent carry no data; the class alone is the signal, and
     * their implicit constructors are public because the classes are.
     */
    class ResetEvent implements AppEvent {
    }

    class RefreshEvent implements AppEvent {
    }

    class DismissEvent implements AppEvent {
    }

    class TokenEvent implements AppEvent {
        private final String token;

        TokenEvent(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    class NameEvent implements AppEvent {
        private final String name;

        NameEvent(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The tab can be any int, but EventPoster.postTab only ever posts 1.
     */
    class TabEvent implements AppEvent {
        private final int tab;

        TabEvent(int tab) {
            this.tab = tab;
        }

        public int getTab() {
            return tab;
        }
    }

    /**
     * Holds two strings in the order given to the constructor; neither is checked for null.
     */
    class StringPairEvent implements AppEvent {
        private final String first;
        private final String second;

        StringPairEvent(String first, String second) {
            this.first = first;
            this.second = second;
        }

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }
    }

    /**
     * Pairs a Movement with a caller-chosen int; no constants are defined for this type, so its
     * meaning is agreed between poster and subscriber.
     */
    class MovementTypeEvent implements AppEvent {
        private final Movement movement;
        private final int type;

        MovementTypeEvent(Movement mMovement, int type) {
            this.movement = mMovement;
            this.type = type;
        }

        public Movement getMovement() {
            return movement;
        }

        public int getType() {
            return type;
        }
    }

    class TypeEvent implements AppEvent {
        private final int type;

        TypeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    class MovementEvent implements AppEvent {
        private final Movement movement;

        MovementEvent(Movement mMovement) {
            this.movement = mMovement;
        }

        public Movement getMovement() {
            return movement;
        }
    }

    class IndexEvent implements AppEvent {
        private final int index;

        IndexEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Tags a group id with one of the four TYPE_ constants: EventPoster posts 0 from postGroupId,
     * 1 from postGroupType, 2 from postGroupTypeAlt and 3 from postGroupMembers, and only the last
     * supplies a members map.
     */
    class MemberEvent implements AppEvent {
        public static final int TYPE_PRIMARY = 0;
        public static final int TYPE_SECONDARY = 1;
        public static final int TYPE_TERTIARY = 2;
        public static final int TYPE_QUATERNARY = 3;
        /**
         * Null unless the three-argument constructor got a map; the reference is stored as passed,
         * so later changes to the caller's map show through getMembers.
         */
        private final Map<String, CircleMember> members;
        private final String groupId;
        private final int type;

        /**
         * Delegates with a null members map, so getMembers returns null for events built this way.
         */
        MemberEvent(String mGroupId, int type) {
            this(mGroupId, type, null);
        }

        MemberEvent(String groupId, int type, Map<String, CircleMember> members) {
            this.groupId = groupId;
            this.type = type;
            this.members = members;
        }

        public String getGroupId() {
            return groupId;
        }

        public int getType() {
            return type;
        }

        public Map<String, CircleMember> getMembers() {
            return members;
        }
    }

    /**
     * The type is TYPE_PRIMARY (0) from EventPoster.postConversation and TYPE_SECONDARY (1) from
     * postConversationAlt.
     */
    class ConversationEvent implements AppEvent {
        public static final int TYPE_PRIMARY = 0;
        public static final int TYPE_SECONDARY = 1;
        private final int type;
        private final String conversationId;

        ConversationEvent(String conversationId, int type) {
            this.conversationId = conversationId;
            this.type = type;
        }

        public String getConversationId() {
            return conversationId;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Has the same fields as CircleUpdateEvent; the separate classes are what let a subscriber
     * handle an added circle apart from an updated one.
     */
    class CircleAddEvent implements AppEvent {
        private final CircleInfo circleInfo;
        private final String circleId;

        CircleAddEvent(String circleId, CircleInfo circleInfo) {
            this.circleId = circleId;
            this.circleInfo = circleInfo;
        }

        public CircleInfo getCircleInfo() {
            return circleInfo;
        }

        public String getCircleId() {
            return circleId;
        }
    }

    class CircleUpdateEvent implements AppEvent {
        private final CircleInfo circleInfo;
        private final String circleId;

        CircleUpdateEvent(String circleId, CircleInfo circleInfo) {
            this.circleId = circleId;
            this.circleInfo = circleInfo;
        }

        public CircleInfo getCircleInfo() {
            return circleInfo;
        }

        public String getCircleId() {
            return circleId;
        }
    }

    class CityEvent implements AppEvent {
        private final City city;

        CityEvent(City city) {
            this.city = city;
        }

        public City getCity() {
            return city;
        }
    }

    class NumberEvent implements AppEvent {
        private final int value;

        public NumberEvent(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The user is null when SessionManager2.logout posts it and the new credential when login
     * posts it, so subscribers must check for null.
     */
    class UserEvent implements AppEvent {
        private final Credential user;

        public UserEvent(Credential user) {
            this.user = user;
        }

        public Credential getUser() {
            return user;
        }
    }

    class FlagEvent implements AppEvent {
        private final boolean flag;

        public FlagEvent(boolean flag) {
            this.flag = flag;
        }

        public boolean getFlag() {
            return flag;
        }
    }

    /**
     * Holds a Baidu location fix together with an address string; both are stored as given,
     * without checks.
     */
    class LocationEvent implements AppEvent {
        private final BDLocation location;
        private final String address;

        public LocationEvent(BDLocation location, String address) {
            this.address = address;
            this.location = location;
        }

        public BDLocation getLocation() {
            return location;
        }

        public String getAddress() {
            return address;
        }
    }

}
