/*
 * Holds the fixed, ordered list of preset characters, built once when the class loads, and
 * resolves a preset from a stored id. Each preset pairs an id with a display name, a remote image
 * address and a bundled drawable. Lookup first compares the id against every preset in list order.
 * It then falls back to three keys named after drawables, which map to fixed positions in the
 * list. Because of that fallback, reordering or removing the first three presets changes what
 * those keys resolve to.
 */
package com.jalderel.ai.feature.create.mvagent.character;

import com.jalderel.ai.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Preset characters shown in the picker.
 */
public abstract class CharacterCatalog {
    /**
     * Read-only Kotlin list of all presets; its order defines the positions the fallback in
     * findCharacter relies on.
     */
    public static final List<CharacterPreset> characters;

    static {
        // findCharacter returns the first preset whose id matches, so if an id were repeated only
        // the earlier entry could be found; many presets share the character_set drawable, which
        // is allowed.
        CharacterPreset[] presets = new CharacterPreset[] {
                new CharacterPreset("neon_diva", "Neon Diva", "https://cdn.example/character/01-Neon-Diva.png",
                        R.drawable.character_a),
                new CharacterPreset("hip_hop_man", "Hip Hop Man", "https://cdn.example/character/02-Hip-Hop-Man.png",
                        R.drawable.character_b),
                new CharacterPreset("pop_star", "Pop Star", "https://cdn.example/character/03-Pop-Star.jpeg",
                        R.drawable.character_set),
                new CharacterPreset("kpop_girl", "Kpop Girl", "https://cdn.example/character/05-Kpop-Girl.jpeg",
                        R.drawable.character_set),
                new CharacterPreset("pop_singer", "Pop Singer", "https://cdn.example/character/06-Pop-Singer.png",
                        R.drawable.character_set),
                new CharacterPreset("arabian_prince", "Arabian Prince",
                        "https://cdn.example/character/07-Arabian-Prince.png", R.drawable.character_set),
                new CharacterPreset("hamster", "Hamster", "https://cdn.example/character/08-Hamster.png",
                        R.drawable.character_set),
                new CharacterPreset("seagull", "Seagull", "https://cdn.example/character/09-Seagull.jpeg",
                        R.drawable.character_set),
                new CharacterPreset("hip_hop_noble", "Hip Hop Noble",
                        "https://cdn.example/character/12-Hip-Hop-Noble.png", R.drawable.character_set),
                new CharacterPreset("chill_rapper", "Chill Rapper", "https://cdn.example/character/14-Chill-Rapper.png",
                        R.drawable.character_set),
                new CharacterPreset("street_dancer", "Street Dancer",
                        "https://cdn.example/character/15-Street-Dancer.jpeg", R.drawable.character_set),
                new CharacterPreset("black_queen", "Black Queen", "https://cdn.example/character/16-Black-Queen.jpeg",
                        R.drawable.character_set),
                new CharacterPreset("wizard", "Wizard", "https://cdn.example/character/17-Wizard.jpeg",
                        R.drawable.character_set),
                new CharacterPreset("cartoon_girl", "Cartoon Girl", "https://cdn.example/character/19-Cartoon-Girl.png",
                        R.drawable.character_set),
                new CharacterPreset("fox", "Fox", "https://cdn.example/character/20-Fox.png", R.drawable.character_set),
                new CharacterPreset("frog", "Frog", "https://cdn.example/character/24-Frog.png", R.drawable.character_set),
                new CharacterPreset("puppy", "Puppy", "https://cdn.example/character/25-Puppy.png",
                        R.drawable.character_set),
                new CharacterPreset("bunny", "Bunny", "https://cdn.example/character/26-Bunny.png",
                        R.drawable.character_set),
                new CharacterPreset("koala", "Koala", "https://cdn.example/character/27-Koala.png",
                        R.drawable.character_set),
                new CharacterPreset("orange_cat", "Orange Cat", "https://cdn.example/character/28-Orange-Cat.png",
                        R.drawable.character_set),
                new CharacterPreset("pig", "Pig", "https://cdn.example/character/29-Pig.png", R.drawable.character_set),
                new CharacterPreset("polar_bear", "Polar Bear", "https://cdn.example/character/30-Polar-Bear.png",
                        R.drawable.character_set)
        };
        characters = CollectionsKt.listOf(presets);
    }

    /**
     * Returns the preset whose id equals presetId, else the drawable-named fallback, else null.
     * The ids above are non-null literals, so a null presetId matches none of them, skips the
     * switch and returns null.
     */
    public static CharacterPreset findCharacter(String presetId) {
        List<CharacterPreset> list = characters;
        for (CharacterPreset preset : list) {
            if (preset.getId().equals(presetId)) {
                return preset;
            }
        }
        // Keys named after the bundled drawables map to the first presets
        if (presetId != null) {
            // The null check above is required because switching on a null String throws
            // NullPointerException. Example: "character_set" is not a preset id, so the scan
            // misses and this returns the entry at index 2, "pop_star", even though most presets
            // use that drawable.
            switch (presetId) {
                case "character_set":
                    // getOrNull returns null instead of throwing if the list is shorter than the
                    // index.
                    return CollectionsKt.getOrNull(list, 2);
                case "character_a":
                    return CollectionsKt.getOrNull(list, 0);
                case "character_b":
                    return CollectionsKt.getOrNull(list, 1);
                default:
                    break;
            }
        }
        // Any id that neither matches a preset nor names a drawable ends here, so callers must
        // handle a missing preset.
        return null;
    }
}
