package cn.dallevan.base.config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.gson.JsonNull;
import cn.dallevan.base.gson.JsonObject;

import static org.junit.Assert.assertNull;

/**
 * The SDK's one ConfigManager, its primary source set for a test and put back after.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    @ConfigObj("ruleTestSection")
    public static class NeedsAnArgument {
        public NeedsAnArgument(int value) {
        }
    }

    @Test
    public void keyWithNoValueReadsAsNull() {
        ConfigManager config = ConfigManager.getInstance();
        JsonObject primary = config.getPrimary();
        JsonObject json = new JsonObject();
        json.add("ruleTestNull", JsonNull.INSTANCE);
        config.setPrimary(json);
        try {
            // A JSON null reads as null, not as the default "default".
            assertNull(config.getValue("ruleTestNull", String.class, "default"));
            // NeedsAnArgument has no no-argument constructor, so the section yields null instead
            // of throwing.
            assertNull(config.getConfig(NeedsAnArgument.class));
        } finally {
            // Restored in finally because the manager is shared by every test in the run.
            config.setPrimary(primary);
        }
    }
}
