package org.belnedex.dsurround.config.libraries.impl;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.ArmorFamily;
import org.belnedex.dsurround.config.ItemClassType;
import org.belnedex.dsurround.sound.ISoundFactory;

/**
 * Classifies and reports on items, and lists the concerns worth raising with a pack's author.
 */
final class ItemAudit {

    private static final String VANILLA = "minecraft";
    private static final Identifier ELYTRA = SoundEvents.ARMOR_EQUIP_ELYTRA.value().location();

    private ItemAudit() {
    }

    /**
     * One item in full: what it is classed as and by which test, its armor family, and the sounds its actions make.
     *
     * @param byTag the class its tags give it, or null
     */
    record Report(Identifier id, String tags, ItemBehavior.Classification classified, @Nullable ItemBehavior.Classification byTag,
            ItemBehavior.Classification byBehavior, ItemLibrary.FamilyResult family, boolean wornArmor, List<Identifier> toolTags, ItemLibrary.SoundResult toolbar,
            ItemLibrary.SoundResult swing, ItemLibrary.SoundResult step) {
    }

    /**
     * The things worth asking a pack's author about: each a gap, or a tag the item's own behavior contradicts.
     */
    static List<String> concerns(Report report) {
        var concerns = new ArrayList<String>();

        // Vanilla's own items raise no concerns.
        if (report.id().getNamespace().equals(VANILLA))
            return concerns;

        var equipSound = report.family().equipSound();

        // Worn as armor with a vanilla equip sound, yet in no armor family. The elytra's sound is left out.
        if (report.wornArmor() && report.family().family() == null && equipSound != null && equipSound.getNamespace().equals(VANILLA)
                && !equipSound.equals(ELYTRA)) {
            concerns.add("worn as armor, but in no armor family (" + report.family().reason() + "): tag it with one of " + familyTags());
        }

        // Wearable, but in no family and with no equip sound of its own.
        if (report.wornArmor() && report.family().family() == null && equipSound == null) {
            concerns.add("worn as armor, but with no equip sound, so it makes none: tag it with one of " + familyTags());
        }

        // In tool tags, yet given no class.
        if (report.classified().type() == ItemClassType.NONE && !report.toolTags().isEmpty()) {
            concerns.add("in " + report.toolTags().stream().map(t -> "#" + t).collect(Collectors.joining(", ")) + ", but has no class");
        }

        // The class its tags give it disagrees with the class its behavior gives it.
        var byTag = report.byTag();
        var byBehavior = report.byBehavior();
        // A behavior of NONE never contradicts a tag, since doing nothing telling is not
        // disagreement. Neither does a matching type.
        if (byTag != null && byBehavior.type() != ItemClassType.NONE && byBehavior.type() != byTag.type()
                && !stillTheWeapon(byTag.type(), byBehavior.type())) {
            concerns.add(byTag.reason() + " makes it a " + byTag.type().getName() + ", but it acts as a " + byBehavior.type().getName() + " (" + byBehavior.reason()
                    + ")");
        }

        return concerns;
    }

    /**
     * A melee weapon that raises like a shield, or a spear that is drawn like a bow, is not treated as a contradiction.
     */
    private static boolean stillTheWeapon(ItemClassType tagged, ItemClassType acts) {
        // When it acts as a shield, only a SWORD, AXE, MACE or SPEAR tag is excused. Otherwise
        // only a SPEAR tag on an item drawn like a bow is. So a BOW tag on a shield-like item is
        // still a contradiction.
        return acts == ItemClassType.SHIELD ? switch (tagged) {
            case SWORD, AXE, MACE, SPEAR -> true;
            default -> false;
        } : tagged == ItemClassType.SPEAR && acts == ItemClassType.BOW;
    }

    private static String familyTags() {
        return Stream.of(ArmorFamily.values()).map(f -> "#" + f.tag().location()).collect(Collectors.joining(", "));
    }

    static Stream<String> format(@Nullable String namespace, List<Report> reports) {
        var lines = new ArrayList<String>();
        lines.add("Items: " + reports.size() + (namespace == null ? "" : " in namespace " + namespace));

        // Counts by class and by armor family come first.
        var byClass = new EnumMap<ItemClassType, Integer>(ItemClassType.class);
        var byFamily = new EnumMap<ArmorFamily, Integer>(ArmorFamily.class);
        // Only items in no family count here, so no worn item is counted both in a family and in
        // none.
        var wornInNone = 0;
        for (var report : reports) {
            byClass.merge(report.classified().type(), 1, Integer::sum);

            var family = report.family().family();
            if (family != null) {
                byFamily.merge(family, 1, Integer::sum);
            } else if (report.wornArmor()) {
                wornInNone++;
            }
        }

        // EnumMap lists keys in enum declaration order, and only types with at least one item
        // appear.
        lines.add("By class: " + counts(byClass, ItemClassType::getName));
        // The ", " goes in only when some family has a count, so an empty map leaves just "worn as
        // armor in none N".
        lines.add("By armor family: " + counts(byFamily, ArmorFamily::getName) + (byFamily.isEmpty() ? "" : ", ") + "worn as armor in none " + wornInNone);

        // Concerns are only raised for items outside vanilla.
        var concerns = new ArrayList<String>();
        for (var report : reports) {
            for (var concern : concerns(report)) {
                concerns.add("  " + report.id() + ": " + concern);
            }
        }

        // This counts concern lines, not items, so one item with two concerns adds two.
        lines.add("Needs a look (vanilla's items left out): " + concerns.size());
        lines.addAll(concerns);
        // The blank line sets the summary apart from the per-item blocks that follow.
        lines.add("");

        for (var report : reports) {
            lines.add(item(report));
        }

        return lines.stream();
    }

    private static <E extends Enum<E>> String counts(Map<E, Integer> counts, Function<E, String> name) {
        return counts.entrySet().stream().map(e -> name.apply(e.getKey()) + " " + e.getValue()).collect(Collectors.joining(", "));
    }

    private static String item(Report report) {
        var family = report.family();

        // Every line states where its verdict came from.
        return report.id() + "\n"
                + "Tags: " + report.tags() + "\n"
                + "Class: " + report.classified().type().getName() + " (" + report.classified().reason() + ")\n"
                + "Armor family: " + (family.family() == null ? "none" : family.family().getName()) + " (" + family.reason() + ")\n"
                + "Toolbar sound: " + describe(report.toolbar()) + "\n"
                + "Swing sound: " + describe(report.swing()) + "\n"
                + "Armor step sound: " + describe(report.step()) + "\n";
    }

    private static String describe(ItemLibrary.SoundResult sound) {
        var factory = sound.factory();
        // The source is always printed, so a missing sound still says why it is missing.
        return (factory == null ? "none" : factory.getLocation().toString()) + " (" + sound.source() + ")";
    }
}
