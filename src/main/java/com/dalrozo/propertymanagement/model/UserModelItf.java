/*
 * Abstract view of the user session that exposes the user id, project guid and default project,
 * with a static accessor for the instance the subclass registers.
 */
package com.dalrozo.propertymanagement.model;

import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;
import com.dalrozo.propertymanagement.util.logger.MyLog;

public abstract class UserModelItf {

    public abstract ProjectInfo getDefaultProjectInfo();

    public abstract void saveDefaultProjectInfo(ProjectInfo ProjectItem);

    protected static UserModelItf InterFaceInstance;


    public abstract String getYzGuid();

    public abstract String getUserId();

    /**
     * Logs and returns null until UserModel.getInstance has created the instance.
     */
    public static UserModelItf getInstance() {
        if (InterFaceInstance ==null)
            MyLog.d("userModel未实例化!");
        return InterFaceInstance;
    }
}
