package com.vivo;

import com.vivo.bean.OrderBean;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.util.VivoUnionHelper;

public class VivoSign {
    /**
     * Signs the order and builds the pay info for the account openId.
     */
    public static VivoPayInfo createPayInfo(String openId, OrderBean orderBean) {
        String signature = VivoUnionHelper.getSignature(orderBean);
        return VivoUnionHelper.createPayInfo(openId, signature, orderBean);
    }
}
