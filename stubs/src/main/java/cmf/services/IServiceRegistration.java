// Stand-in for the host program's module API: a service registered with the host.
package cmf.services;

public interface IServiceRegistration {

    void unregister();
}
