package hospital;

/** The hospital server's endpoints of this area, with their seeded data and the state users create. */
public class PayApi {
    final HospitalServer server;

    PayApi(HospitalServer server) {
        this.server = server;
    }
}
