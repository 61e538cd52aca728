package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The car catalogue's services on port 5566, from data/car_models.tsv (one row per model). */
public class CarServices {
    static void add(Backend b) {
        // SERVICE 4: each brand once, in catalogue order: {"RESULT":"1000","BRANDS":[{"BRAND":..},..]}
        b.on(Backend.MAIN, "4", form -> {
            Set<String> names = new LinkedHashSet<>();
            for (Map<String, String> row : b.store.table("car_models")) {
                names.add(row.get("brand"));
            }
            List<Map<String, String>> brands = new ArrayList<>();
            for (String name : names) {
                brands.add(Collections.singletonMap("BRAND", name));
            }
            return Backend.reply("1000", "BRANDS", brands);
        });
    }
}
