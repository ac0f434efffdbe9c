/*
 * Write-through in-memory cache of UserEntity objects keyed by user id, layered over UserTable and
 * DbOperations. Reads check the ConcurrentHashMap first and fall back to the table, caching what
 * they find. Setters write the table first and then patch a cached entity only if one is already
 * present, never adding entries. Bulk clears update rows through DbOperations.updateSync and then
 * reset the matching field on every cached entity. Every member is static, so the getInstance
 * singleton shares the same map as direct static calls.
 */
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.common.Result;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.message.UserFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache and data access for user info.
 */
public final class UserInfoCache {
    private static UserInfoCache instance = null;
    /**
     * Lazy creation under the class lock; the class has no instance fields, so all state lives in
     * the static map.
     */
    public static synchronized UserInfoCache getInstance(){
        if(instance==null){
            instance=new UserInfoCache();
        }
        return instance;
    }
    private UserInfoCache(){}
    public static long insert(SQLiteDatabase database,String name){
        // Delegates to UserTable.queryUserId with the given database and returns its id as is;
        // nothing is cached.
        return UserTable.queryUserId(database,name);
    }
    public static UserEntity getUser(long userId){
        // A cache miss falls through to UserTable; a null result is not cached, so later calls
        // query the table again.
        UserEntity entity = getCached(userId);
        if (entity == null) {
            entity = UserTable.findUserById(userId);
            if (entity != null) {
                cacheUser(entity);
            }
        }
        return entity;
    }
    public static UserEntity getUserByName(String userName,String appKey){
        UserEntity entity = null;
        // The id comes from UserFiles for the name and app-key pair, and the lookup then proceeds
        // as in getUser.
        long userId = UserFiles.getUserId(userName,appKey);
        entity = getCached(userId);
        if (entity != null) {
            return entity;
        }
        entity = UserTable.findUserById(userId);
        if (entity != null) {
            cacheUser(entity);
        }
        return entity;

    }
    public static List<UserInfo> getUsers(List<Long> userIds,int limit){
        // Stays null when userIds is null.
        List<UserInfo> list = null;
        if (userIds != null) {
            ArrayList<UserInfo> ret = new ArrayList<UserInfo>();
            ArrayList<Long> missing = new ArrayList<Long>();
            Iterator<Long> iterator = userIds.iterator();
            while (iterator.hasNext()) {
                long longValue = ((Long) iterator.next()).longValue();
                // Cached entities go straight into the result; only uncached ids are sent to the
                // table, in one batch.
                UserInfo user = getCached(longValue);
                if (user == null) {
                    missing.add(Long.valueOf(longValue));
                } else {
                    ret.add(user);
                }
            }
            // The limit is passed to the table query as well, so fewer rows than missing ids may
            // come back.
            List<UserEntity> missingUsers = UserTable.findUsersByIds(missing, limit);
            if (missingUsers != null) {
                cacheUsers(missingUsers);
                ret.addAll(missingUsers);
            }
            // Sorting restores the caller's id order, because cached users were added before table
            // results. Example: ids [7,3,9] with only 3 cached gives ret [3,7,9] before sorting
            // and [7,3,9] after.
            Collections.sort(ret, new IdOrderComparator(userIds));
            // A negative limit, or one above the result size, returns the whole list; otherwise
            // the first limit entries come back as a subList view of ret. With limit 2 the example
            // gives [7,3]; limit 0 gives an empty list.
            list = (limit < 0 || limit > ret.size()) ? ret : ret.subList(0, limit);
        }
        return list;
    }
    public static boolean setGender(long userId,UserInfo.Gender gender){
        // Shared by the single-field setters here: write through UserTable, then patch the cached
        // entity if one exists; true is returned without checking the table call.
        UserTable.setGender(userId,gender);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setGender(gender);
        }
        return true;
    }  public static boolean setNickname(long userId,String nickname){
        UserTable.setNickname(userId,nickname);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setNickname(nickname);
        }
        return true;
    }  public static boolean setBlacklist(long userId,boolean blacklisted){
        UserTable.setBlacklist(userId,blacklisted);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setBlacklist(blacklisted ? 1 : 0);
        }
        return true;
    }  public static boolean saveUser(UserEntity user){
        boolean flag = false;
        if (user != null) {
            UserTable.saveUserAsync(user);
            // The cached copy is merged with all three merge flags false; true is returned once
            // the table call has been issued, with no result checked.
            UserEntity entity = getCached(user.getUserID());
            if (entity != null) {
                entity.updateFrom(user, false, false, false);
            }
            flag = true;
        }
        return flag;
    }
    private static boolean cacheUsers(List<UserEntity> users){
        boolean flag = false;
        if (users != null) {
            // ConcurrentHashMap rejects null values, and a null element would already throw at
            // getUserID, so every element must be non-null.
            for (UserEntity entity : users) {
                userCache.put(Long.valueOf(entity.getUserID()), entity);
            }
            flag = true;
        }
        return flag;
    }
    public static boolean updateUsers(final List<UserEntity> users,final boolean storeFlag,final boolean firstMergeFlag,final boolean secondMergeFlag,final boolean thirdMergeFlag){
        boolean flag = false;
        if (users != null) {
            // All upserts share one transaction; the cache merge below runs after runInTransaction
            // returns and uses the same three flags, while storeFlag only reaches the table write.
            DbOperations.runInTransaction(new DbOperations.Transaction() {
                public Result<Void> execute() {
                    for (UserEntity user : users) {
                        UserTable.upsertUser(user, storeFlag, firstMergeFlag, secondMergeFlag,thirdMergeFlag);
                    }
                    return null;
                }
            });
            for (UserEntity userEntity : users) {
                UserEntity entity = getCached(userEntity.getUserID());
                if (entity != null) {
                    entity.updateFrom(userEntity, firstMergeFlag, secondMergeFlag, thirdMergeFlag);
                }
            }
            flag = true;
        }
        return flag;
    }
    public static int getBlacklist(long userId){
        return UserTable.getBlacklist(userId);
    }
    public static long getIdByName(String userName,String appKey){
        return UserTable.getUserIdByNameAndAppKey(userName,appKey);
    }
    public static List<UserInfo> getAllUsers(){
        return UserTable.getAllUsers();
    }
    public static boolean setNotename(long userId,String notename){
        UserTable.setNotename(userId,notename);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setNotename(notename);
        }
        return true;
    }
    public static boolean setStar(long userId,boolean enabled){
        // Writes the value through UserTable.setNoDisturb and mirrors it as 1 or 0 on the cached
        // entity's no-disturb field.
        UserTable.setNoDisturb(userId,enabled);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setNoDisturbValue(enabled ? 1 : 0);
        }
        return true;
    }
    public static boolean updateUser(UserEntity user){
        boolean flag = false;
        if (user != null) {
            // Unlike the setters, the cache is touched only when upsertUser reports success, and
            // that outcome is the return value.
            flag = UserTable.upsertUser(user, true, false, false, false);
            if (flag) {
                UserEntity entity = getCached(user.getUserID());
                if (entity != null) {
                    entity.updateFrom(user, false, false, false);
                }
            }
        }
        return flag;
    }
    public static int getStatus(long userId){
        return UserTable.getNoDisturb(userId);
    }
    public static boolean setNoteText(long userId,String noteText){
        UserTable.setNoteText(userId,noteText);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setNoteText(noteText);
        }
        return true;
    }
    public static boolean setNoDisturb(long userId,boolean enabled){
        // Stores the value through UserTable.setFriend as 1 or 0 and sets the cached entity's
        // friend flag to match.
        UserTable.setFriend(userId,enabled?1:0);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setFriendFlag(enabled);
        }
        return true;
    }
    private static boolean cacheUser(UserEntity user){
        boolean flag = false;
        if (user != null) {
            userCache.put(Long.valueOf(user.getUserID()), user);
            flag = true;
        }
        return flag;
    }
    public static int getFlag(long userId){
        return UserTable.getFriendFlag(userId);
    }
    public static boolean clearBlacklist(){
        ContentValues values = new ContentValues();
        values.put(sqlStrings[0], Integer.valueOf(0));
        // Rows are updated first, then every cached entity is reset so no stale blacklist value
        // remains in memory; entries are changed in place, not evicted.
        DbOperations.updateSync(sqlStrings[2], values, sqlStrings[1], null);
        for (UserEntity userEntity : userCache.values()) {
            if (userEntity != null) {
                userEntity.setBlacklist(0);
            }
        }
        return true;
    }
    public static boolean setSignature(long userId,String signature){
        UserTable.setSignature(userId,signature);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setSignature(signature);
        }
        return true;
    }
    public static boolean clearStar(){
        ContentValues values = new ContentValues();
        values.put(sqlStrings[6], Integer.valueOf(0));
        // Same two-step reset as clearBlacklist, using the strings at sqlStrings 6 and 5, with
        // cached no-disturb values set to 0.
        DbOperations.updateSync(sqlStrings[2], values, sqlStrings[5], null);
        for (UserEntity userEntity : userCache.values()) {
            if (userEntity != null) {
                userEntity.setNoDisturbValue(0);
            }
        }
        return true;
    }
    public static String getAlias(long userId){
        return UserTable.getNotename(userId);
    }
    public static boolean clearNoDisturb(){
        ContentValues values = new ContentValues();
        values.put(sqlStrings[4], Integer.valueOf(0));
        // Same two-step reset using the strings at sqlStrings 4 and 3; cached entities get their
        // friend flag cleared.
        DbOperations.updateSync(sqlStrings[2], values, sqlStrings[3], null);
        for (UserEntity userEntity : userCache.values()) {
            if (userEntity != null) {
                userEntity.setFriendFlag(false);
            }
        }
        return true;
    }
    public static boolean setAvatar(long userId,String avatar){
        UserTable.setAvatar(userId,avatar);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setAvatar(avatar);
        }
        return true;
    }
    public static String getSignature(long userId){
        return UserTable.getNoteText(userId);
    }
    public static void clearCache(){
        // Only the map is emptied; the database is untouched, and later reads refill entries from
        // UserTable.
        userCache.clear();
    }
    public static boolean setRegion(long userId,String region){
        UserTable.setRegion(userId,region);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setRegion(region);
        }
        return true;
    }
    public static boolean setAddress(long userId,String address){
        UserTable.setAddress(userId,address);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setAddress(address);
        }
        return true;
    }
    public static String[] getTags(long userId){
        return UserTable.findNameAndAppKey(userId);
    }
    private static UserEntity getCached(long userId){
        // Boxes the id as the map key; a miss returns null.
        return userCache.get(Long.valueOf(userId));
    }
    public static boolean setRemark(long userId,String path){
        // Stores the path through UserTable.setAvatarPath and mirrors it onto the cached entity's
        // avatar path.
        UserTable.setAvatarPath(userId,path);
        UserEntity entity = getCached(userId);
        if (entity != null) {
            entity.setAvatarPath(path);
        }
        return true;
    }
    /**
     * Orders users by the position of their ids in the given list.
     */
    public static final class IdOrderComparator implements Comparator{
        private List<Long> ids;
        public IdOrderComparator(List<Long> ids){this.ids=ids;}
        public final int compare(Object first,Object second){
            // indexOf is a linear scan, so sorting n users costs about n log n scans of the list;
            // an id absent from the list gets -1 and sorts ahead of every listed id.
            int i = this.ids.indexOf((long) ((UserInfo) first).getUserID());
            int j = this.ids.indexOf((long) ((UserInfo) second).getUserID());
            return i > j ? 1 : i < j ? -1 : 0;
        }
    }
    /**
     * Shared by all static methods and the singleton; ConcurrentHashMap allows concurrent gets and
     * puts without external locking.
     */
    private static Map<Long,UserEntity> userCache=new ConcurrentHashMap<Long,UserEntity>();
    private static final String[] sqlStrings;
    // Decodes the XOR-encoded string table.
    static{
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[7];
        // Same position-mod-5 XOR and intern as in MessageDao, with its own key cycle; the entries
        // are passed to DbOperations.updateSync by the three clear methods.
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                char key;
                switch(j%5){
                    case 0:
                        key='.';
                        break;
                    case 1:
                        key='\006';
                        break;
                    case 2:
                        key='\023';
                        break;
                    case 3:
                        key='0';
                        break;
                    default:
                        key='Q';
                        break;
                }
                chars[j]=(char)(key^chars[j]);
            }
            decoded[i]=new String(chars).intern();
        }
        sqlStrings = decoded;
    }
}
