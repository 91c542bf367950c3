package hospital;

/** The hospital server's endpoints of this area, with their seeded data and the state users create. */
public class ReportApi {
    final HospitalServer server;

    ReportApi(HospitalServer server) {
        this.server = server;
    }
}
