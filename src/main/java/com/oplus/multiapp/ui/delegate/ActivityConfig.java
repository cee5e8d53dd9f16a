package com.oplus.multiapp.ui.delegate;

/**
 * Contract that ActivityDelegate reads from its host activity.
 */
public interface ActivityConfig {
    /**
     * Activity内容沉浸
     */
    int STATUS_IMMERSE = 1;
    /**
     * Activity内容半透明
     */
    int STATUS_TRANSLUCENT = 2;
    /**
     * 默认内容区域
     */
    int DEFAULT_STATUS_TYPE = STATUS_IMMERSE;
    /**
     * 默认样式
     */
    int STATUS_DEFAULT = 0;

    /**
     * 获取Activity内容样式
     *
     * @return 状态类型
     */
    int getStatusType();

    /**
     * 是否需要更新的title
     *
     * @return boolean
     */
    boolean isTitleNeedUpdate();

    /**
     * 是否显示菜单描述
     *
     * @return boolean
     */
    boolean isShowMenuDescription();

    /**
     * 是否启用Home返回按钮
     *
     * @return boolean
     */
    boolean isHomeAsUpEnabled();
}
