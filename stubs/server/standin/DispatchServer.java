// Stand-in for the outside dispatch-centre server (https://dispatch-center.example/kg_fksc/...):
// mounts its route classes, all working on one in-memory Store seeded from stubs/data/dispatch.json.
package standin;

public final class DispatchServer {

    private final Store store;

    public DispatchServer(Store store) {
        this.store = store;
    }

    public Store store() {
        return store;
    }

    /** Mounts every dispatch-centre endpoint (and the files and pages of the other web hosts). */
    public void mount(Router r) {
        new LoginRoutes(store).mount(r);
        new HomeRoutes(store).mount(r);
        new TaskRoutes(store).mount(r);
        new RescueRoutes(store).mount(r);
        new WeatherRoutes(store).mount(r);
        new PayRoutes(store).mount(r);
        new FileRoutes(store).mount(r);
    }
}
