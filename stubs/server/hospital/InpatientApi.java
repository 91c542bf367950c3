package hospital;

/** The hospital server's endpoints of this area, with their seeded data and the state users create. */
public class InpatientApi {
    final HospitalServer server;

    InpatientApi(HospitalServer server) {
        this.server = server;
    }
}
