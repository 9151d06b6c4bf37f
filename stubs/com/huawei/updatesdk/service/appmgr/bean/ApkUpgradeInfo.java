// Stand-in for Huawei HMS update SDK (com.huawei.updatesdk.service.appmgr.bean): a newer version
// offered by the store, passed in the check result's "updatesdk_update_info" extra.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * Empty here; the update SDK's class carries the offered version's details.
 */
public class ApkUpgradeInfo implements Serializable {
}
