// Stand-in for the host program's module API: the activator that the host calls when it loads or unloads a module.
package cmf.client;

public interface IClientActivator {

    void activate(IClientModuleContext clientModuleContext);

    void deactivate(IClientModuleContext clientModuleContext);
}
