/*
 * Builds a fixed, ordered list of the ten group colour resource ids.
 */
package app.map.ui;

import cn.welbero.measurement_speed.R;

import java.util.ArrayList;
import java.util.List;

public class ResourceIdList {
    public List<Integer> resourceIds;

    /**
     * Each call replaces the field with a fresh list and returns it, so lists returned earlier are
     * not altered; index 0 is color_group_five and index 9 is color_group_eight.
     */
    public List buildResourceIds() {
        // colour resource ids, in display order
        resourceIds = new ArrayList<>();
        resourceIds.add(R.color.color_group_five);
        resourceIds.add(R.color.color_group_zero);
        resourceIds.add(R.color.color_group_blue);
        resourceIds.add(R.color.color_group_four);
        resourceIds.add(R.color.color_group_one);
        resourceIds.add(R.color.color_group_seven);
        resourceIds.add(R.color.color_group_six);
        resourceIds.add(R.color.color_group_three);
        resourceIds.add(R.color.color_group_two);
        resourceIds.add(R.color.color_group_eight);

        return resourceIds;
    }
}
