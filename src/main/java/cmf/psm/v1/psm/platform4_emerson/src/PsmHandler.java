/*
 * Reuses the Platform4 handler as is and only fixes the device icon to one image.
 */
package cmf.psm.v1.psm.platform4_emerson.src;

import cmf.client.IClientModuleContext;
import cmf.psm.v1.fsm.platform4.src_deps.PsmHandlerPlatform4;

public class PsmHandler extends PsmHandlerPlatform4
{
    public PsmHandler(IClientModuleContext clientModuleContext)
    {
        super(clientModuleContext);       
    }
    
    @Override
    public String getDeviceIconName(String chassis, String productName, long deviceMcId)
    {
        return "emerson.png";
    }
}
