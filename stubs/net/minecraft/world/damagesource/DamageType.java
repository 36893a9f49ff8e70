// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType: a kind of damage as defined in data/<ns>/damage_type/<path>.json.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;

public record DamageType(String msgId, String scaling, float exhaustion) {
    /** Reads "message_id", "scaling" and "exhaustion"; a missing one fails. */
    public static DamageType fromJson(JsonObject json) {
        return new DamageType(json.get("message_id").getAsString(), json.get("scaling").getAsString(), json.get("exhaustion").getAsFloat());
    }
}
