package hospital;

/** The hospital server's endpoints of this area, with their seeded data and the state users create. */
public class AppointApi {
    final HospitalServer server;

    AppointApi(HospitalServer server) {
        this.server = server;
    }
}
