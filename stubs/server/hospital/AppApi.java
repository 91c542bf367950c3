package hospital;

/** The hospital server's endpoints of this area, with their seeded data and the state users create. */
public class AppApi {
    final HospitalServer server;

    AppApi(HospitalServer server) {
        this.server = server;
    }
}
