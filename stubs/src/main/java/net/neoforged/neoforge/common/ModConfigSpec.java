// Stand-in for NeoForge's ModConfigSpec: here only a boolean setting's value.
package net.neoforged.neoforge.common;

public final class ModConfigSpec {

    private ModConfigSpec() {
    }

    public static final class BooleanValue {

        private final boolean value;

        public BooleanValue(final boolean value) {
            this.value = value;
        }

        public Boolean get() {
            return this.value;
        }
    }
}
