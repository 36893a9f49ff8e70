// Stand-in for com.mojang.blaze3d.pipeline.RenderPipeline: a named GUI drawing pipeline, written from the mod's calls.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
    @Override public String toString() { return name; }
}
