/*
 * Turns a comma-separated reply from the cell-tower location lookup into an SItude and hands it to
 * the manager, which stores it and sends it to the script layer. Non-zero status codes and request
 * failures are only logged.
 */
package com.prisarex.utils;

class CellLocationCallback implements SystemLocationMgr.httpCallback {
    final SystemLocationMgr mgr;

    CellLocationCallback(SystemLocationMgr systemLocationMgr) {
        mgr = systemLocationMgr;
    }

    @Override
    public void onSuccess(String result) {
        mgr.printLog("请求基站定位 返回成功: " + result);
        // Field 0 is the status and "0" means success. For example, "0,31.2,121.4,100,'X'" gives
        // latitude "31.2", radius "100", and an address with its first and last characters
        // removed.
        String[] dataSplit = result.split(",");
        if (dataSplit[0].equals("0")) {
            SystemLocationMgr.SItude curItude = mgr.new SItude();
            curItude.latitude = dataSplit[1];
            curItude.longitude = dataSplit[2];
            curItude.radius = dataSplit[3];
            curItude.address = dataSplit[4];
            curItude.address = curItude.address.substring(1, curItude.address.length() - 1);
            mgr.showLocationSit(curItude);
        } else {
            // 当前设备获取基站定位失败
            mgr.printLog("定位 error code: " + dataSplit[0]);
        }
    }
    @Override
    public void onFail(String message) {
        mgr.printLog("请求基站定位 失败: " + message);

    }
}
