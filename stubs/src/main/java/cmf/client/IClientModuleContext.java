// Stand-in for the host program's module API: what the host hands a module when it loads it.
package cmf.client;

import cmf.services.IServiceRegistration;

public interface IClientModuleContext {

    Object getSpecDocument();

    Object findInfrastructure(String interfaceName);

    void exportInfrastructure(String interfaceName);

    Object importInstance(String className);

    IServiceRegistration registerService(String interfaceName, Object service);
}
