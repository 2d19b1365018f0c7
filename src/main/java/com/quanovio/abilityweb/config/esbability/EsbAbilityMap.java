/*
 * Keeps a process-wide registry of EsbAbility objects in a static ConcurrentHashMap, keyed by
 * English name and version joined with an underscore. A leading "V" or "v" is dropped from the
 * version, so "V1.0" and "1.0" give the same key "name_1.0". Registering and looking up by name
 * and version build the key the same way. Deleting also closes the removed ability's class loader.
 */
package com.quanovio.abilityweb.config.esbability;

import com.quanovio.abilitycommon.model.bo.system.EsbAbility;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EsbAbilityMap {

    /**
     * Shared by every caller of the static methods; a duplicate key replaces the earlier entry.
     */
    private static Map<String, EsbAbility> ability = new ConcurrentHashMap<>();

    public static void pushAbility(EsbAbility esbAbility) {
        ability.put(getKey(esbAbility), esbAbility);
    }

    public static void pushAbility(List<EsbAbility> esbAbilities) {
        for (EsbAbility esbAbility : esbAbilities) {
            ability.put(getKey(esbAbility), esbAbility);
        }
    }

    public static EsbAbility getAbility(String key) {
        return ability.get(key);
    }

    /**
     * A null version throws NullPointerException. For example, "pay" with "v2" looks up "pay_2".
     */
    public static EsbAbility getAbility(String englishName, String version) {

        String key = null;
        if (version.toUpperCase().startsWith("V")) {
            key = englishName + "_" + version.substring(1);
        } else {
            key = englishName + "_" + version;
        }
        return ability.get(key);
    }

    public static EsbAbility deleteAbility(String englishName, String version) {
        String key = null;
        if (version.toUpperCase().startsWith("V")) {
            key = englishName + "_" + version.substring(1);
        } else {
            key = englishName + "_" + version;
        }
        EsbAbility removed = ability.remove(key);
        // 关闭被移除能力的类加载器，释放它的jar
        if (removed != null && removed.getClzLoader() != null) {
            try {
                removed.getClzLoader().close();
            } catch (IOException e) {
                // The entry is already removed from the map when this is thrown.
                throw new UncheckedIOException(e);
            }
        }
        return removed;
    }

    private static String getKey(EsbAbility esbAbility) {
        String key = null;
        if (esbAbility.getAbilityVersion().toUpperCase().startsWith("V")) {
            key = esbAbility.getAbilityEname() + "_" + esbAbility.getAbilityVersion().substring(1);
        } else {
            key = esbAbility.getAbilityEname() + "_" + esbAbility.getAbilityVersion();
        }
        return key;
    }

    /**
     * Only clears entries; loaders of the cleared abilities are not closed here.
     */
    public static void removeAll() {
        ability.clear();
    }
}
