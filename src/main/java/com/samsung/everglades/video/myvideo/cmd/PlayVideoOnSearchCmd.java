/*
 * Sends a tapped search result to Executor command 2 when its cursor row has a pricing_type_code
 * value, and to command 1 otherwise.
 */
package com.samsung.everglades.video.myvideo.cmd;

import com.samsung.everglades.video.myvideo.common.HubUtil;

public class PlayVideoOnSearchCmd implements ICommand {

    @Override
    public void execute(Args args) {
        HubUtil hubUtil = HubUtil.getInstance(args.getActivity());
        boolean hasPricingInfo = hubUtil.hasPricingInfo(args.getCursor());

        if(hasPricingInfo){
            Executor.execute(2, args);
        } else {
            Executor.execute(1, args);
        }
    }
}
