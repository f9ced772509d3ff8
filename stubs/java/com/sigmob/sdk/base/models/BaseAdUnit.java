// Stand-in for the Sigmob ad SDK's BaseAdUnit: one ad, with its material and its URL macros.
package com.sigmob.sdk.base.models;

import java.util.HashMap;
import java.util.Map;

public class BaseAdUnit {
    private final Material material = new Material();
    private final MacroCommon macroCommon = new MacroCommon();

    public static class Material {
        public String id;
        public int interaction_type;
        public String deeplink_url;
    }

    public static class MacroCommon {
        public final Map<String, String> macros = new HashMap<>();

        public String macroProcess(String url) {
            String result = url;
            for (Map.Entry<String, String> macro : macros.entrySet()) {
                result = result.replace(macro.getKey(), macro.getValue());
            }
            return result;
        }
    }

    public Material getMaterial() {
        return material;
    }

    public MacroCommon getMacroCommon() {
        return macroCommon;
    }
}
