package hospital;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The hospital server's endpoints of this area, with their seeded data and the state users create. */
public class FamilyApi {
    final HospitalServer server;

    FamilyApi(HospitalServer server) {
        this.server = server;
        // (app area, minimal until the family area's is merged) the account's own row with its hospital cards
        server.on("auth/ainfo/contact/currentuser", req -> {
            JSONObject self = (JSONObject) JSON.toJSON(req.user());
            self.put("relation", "0");
            List<JSONObject> cards = new ArrayList<>();
            for (String id : AccountApi.DEMO_MOBILE.equals(req.user().mobile) ? new String[]{"100001", "100002"} : new String[0]) {
                JSONObject card = new JSONObject();
                card.put("patientBusCardId", id);
                cards.add(card);
            }
            self.put("listHisBusCard", cards);
            return self;
        });
    }
}
