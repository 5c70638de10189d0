/*
 * Wraps a feature class key and three resource ids in a new Feature and appends it to the given
 * list.
 */
package com.evernote.tiers;

import java.util.List;

public final /* synthetic */ class ServiceLevelFeatureHelper$$ExternalSyntheticOutline0 {
    public static void addFeature(String featureClass, int featureName, int featureDesc, int puckResId, List featureList) {
        featureList.add(new Feature(featureClass, featureName, featureDesc, puckResId));
    }
}
