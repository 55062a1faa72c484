/*
 * The whole task page state that DataSpHelper saves as JSON: config tips, pending tasks
 * (laxinList), finished tasks (laxinFinishList) and a task node.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data;

import java.util.List;

public class DataBean {
    private ConfigTask configTask;
    /**
     * Field names are the JSON keys, so renaming one breaks saved data; a list absent from the
     * JSON stays null, which NewSpecialDataImpl.getListSize counts as 0.
     */
    private List<AdBean> laxinList;
    private List<AdBean> laxinFinishList;
    private int taskNode;

    public ConfigTask getConfigTask() {
        return configTask;
    }

    public List<AdBean> getLaxinList() {
        return laxinList;
    }

    public List<AdBean> getLaxinFinishList() {
        return laxinFinishList;
    }

    public void setLaxinFinishList(List<AdBean> laxinFinishList) {
        this.laxinFinishList = laxinFinishList;
    }

    public void setTaskNode(int taskNode) {
        this.taskNode = taskNode;
    }

    public static class ConfigTask {
        public Tips tips;
    }

    public static class Tips {
        private String guize_tip;

        public String getGuize_tip() {
            return guize_tip;
        }
    }
}
