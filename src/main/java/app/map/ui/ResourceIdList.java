package app.map.ui;

import java.util.ArrayList;
import java.util.List;

public class ResourceIdList {
    public List<Integer> resourceIds;

    /**
     * Rebuilds the list on every call, replacing the field, so earlier returned lists are not
     * modified.
     */
    public List buildResourceIds() {
        // raw resource ids, in display order
        resourceIds = new ArrayList<>();
        // Values are fixed integer ids, so they must match the generated R values of this build.
        resourceIds.add(2131099747);
        resourceIds.add(2131099755);
        resourceIds.add(2131099745);
        resourceIds.add(2131099748);
        resourceIds.add(2131099750);
        resourceIds.add(2131099751);
        resourceIds.add(2131099752);
        resourceIds.add(2131099753);
        resourceIds.add(2131099754);
        resourceIds.add(2131099746);

        return resourceIds;
    }
}
