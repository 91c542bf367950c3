package hospital;

/** The hospital server's endpoints of this area, with their seeded data and the state users create. */
public class FamilyApi {
    final HospitalServer server;

    FamilyApi(HospitalServer server) {
        this.server = server;
    }
}
