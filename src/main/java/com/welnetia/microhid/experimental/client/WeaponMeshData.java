/*
 * Parses a JSON weapon mesh into materials, parts that each hold a flat float array of expanded
 * triangles, item display transforms and a GUI lighting flag, with a limit at every step. read
 * wraps the source in LimitedReader to cap the character count and walks the top-level fields with
 * a strict JsonReader. It hands each known field to readMaterials, readParts (which uses
 * readVertices) or readDisplay, and skips other fields within a token budget. The private
 * constructor then checks material indices, normalizes every normal in place and builds the eight
 * bounding-box corners. Every rule violation becomes an IOException, and Gson state or number
 * errors are rewrapped as one.
 */
package com.welnetia.microhid.experimental.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.cuboid.ItemTransforms;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Vector3f;
import org.joml.Vector3fc;

@Environment(EnvType.CLIENT)
final class WeaponMeshData {
  /**
   * Each vertex takes eight floats: position at 0 to 2, two more components at 3 and 4, and the
   * normal at 5 to 7.
   */
  static final int STRIDE = 8;
  static final int MAX_TRIANGLES = 262_144;
  /**
   * 262,144 triangles × 3 vertices × 8 floats = 6,291,456 floats across all parts together.
   */
  static final int MAX_FLOATS = MAX_TRIANGLES * 3 * STRIDE;
  static final int MAX_PARTS = 256;
  static final int MAX_MATERIALS = 64;
  /**
   * 256 × 1024 × 1024 = 268,435,456 characters of JSON at most.
   */
  static final long MAX_JSON_CHARS = 256L * 1024 * 1024;

  final Material[] materials;
  final Part[] parts;
  final ItemTransforms display;
  final boolean usesBlockLight;
  /**
   * The eight corners of the axis-aligned box around every vertex position.
   */
  final Vector3fc[] extents;
  final int triangleCount;

  record Material(String name, Identifier texture, boolean emissive) {}
  record Part(String name, int material, float[] vertices) {}

  private WeaponMeshData(List<Material> materials, List<Part> parts, ItemTransforms display,
      boolean usesBlockLight, int floatCount) throws IOException {
    require(!materials.isEmpty() && !parts.isEmpty() && floatCount > 0, "Empty mesh");
    this.materials = materials.toArray(Material[]::new);
    this.parts = parts.toArray(Part[]::new);
    this.display = display;
    this.usesBlockLight = usesBlockLight;
    // Exact, because readVertices accepts only counts that are multiples of 24.
    this.triangleCount = floatCount / (3 * STRIDE);
    float minX = Float.POSITIVE_INFINITY, minY = minX, minZ = minX;
    float maxX = Float.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
    for (Part part : this.parts) {
      // Indices are checked here rather than while reading parts because materials may appear
      // after parts in the JSON.
      require(part.material >= 0 && part.material < this.materials.length, "Invalid material index");
      float[] vertices = part.vertices;
      for (int i = 0; i < vertices.length; i += STRIDE) {
        minX = Math.min(minX, vertices[i]); maxX = Math.max(maxX, vertices[i]);
        minY = Math.min(minY, vertices[i + 1]); maxY = Math.max(maxY, vertices[i + 1]);
        minZ = Math.min(minZ, vertices[i + 2]); maxZ = Math.max(maxZ, vertices[i + 2]);
        // The length is computed in double and the normal is divided in place, so the part arrays
        // end up with unit normals.
        double length = Math.sqrt((double) vertices[i + 5] * vertices[i + 5]
            + (double) vertices[i + 6] * vertices[i + 6] + (double) vertices[i + 7] * vertices[i + 7]);
        require(length > 1.0E-8 && length < 1.0E6, "Invalid normal");
        for (int axis = 5; axis < 8; ++axis) vertices[i + axis] /= (float) length;
      }
    }
    extents = new Vector3fc[8];
    // Bit 0 picks the X bound, bit 1 Y and bit 2 Z, e.g. i = 5 (binary 101) gives (maxX, minY,
    // maxZ).
    for (int i = 0; i < 8; ++i) {
      extents[i] = new Vector3f((i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY,
          (i & 4) == 0 ? minZ : maxZ);
    }
  }

  static WeaponMeshData read(Reader source) throws IOException {
    try (JsonReader json = new JsonReader(new LimitedReader(source))) {
      json.setStrictness(Strictness.STRICT);
      var materials = new ArrayList<Material>();
      var parts = new ArrayList<Part>();
      // Defaults for absent fields: no display transforms and block lighting on.
      ItemTransforms display = ItemTransforms.NO_TRANSFORMS;
      boolean blockLight = true;
      // A one-element array so readVertices can add to the running float total across all parts.
      int[] floatCount = {0};
      var fields = new HashSet<String>();
      json.beginObject();
      while (json.hasNext()) {
        // Rejects a repeated key or more than 32 distinct top-level keys.
        String field = field(json, fields, 32);
        switch (field) {
          case "materials" -> readMaterials(json, materials);
          case "parts" -> readParts(json, parts, floatCount);
          case "display" -> display = readDisplay(json);
          case "gui_light" -> {
            String light = string(json);
            require(light.equals("front") || light.equals("side"), "Invalid gui_light");
            // "side" turns block lighting on, "front" turns it off, and any other value fails.
            blockLight = light.equals("side");
          }
          // Each unknown value gets its own budget of 4096 skipped tokens.
          default -> skip(json, 0, new int[] {4096});
        }
      }
      json.endObject();
      // Text after the closing brace fails the read instead of being ignored.
      require(json.peek() == JsonToken.END_DOCUMENT, "Trailing mesh data");
      return new WeaponMeshData(materials, parts, display, blockLight, floatCount[0]);
    } catch (IllegalStateException | NumberFormatException e) {
      throw new IOException("Malformed disruptor mesh", e);
    }
  }

  private static void readMaterials(JsonReader json, List<Material> output) throws IOException {
    json.beginArray();
    while (json.hasNext()) {
      // Checked before each element, so at most 64 materials are accepted.
      require(output.size() < MAX_MATERIALS, "Too many materials");
      String name = "";
      Identifier texture = null;
      boolean emissive = false;
      var fields = new HashSet<String>();
      json.beginObject();
      while (json.hasNext()) {
        switch (field(json, fields, 16)) {
          case "name" -> name = string(json);
          case "emissive" -> emissive = json.nextBoolean();
          case "texture" -> {
            texture = Identifier.tryParse(string(json));
            // Textures must be PNGs under textures/item/original/ in the mod namespace, with no
            // ".." or "//" in the path.
            require(texture != null && texture.getNamespace().equals("welnetia_microhid")
                && texture.getPath().startsWith("textures/item/original/")
                && texture.getPath().endsWith(".png")
                && !texture.getPath().contains("..") && !texture.getPath().contains("//"),
                "Invalid original albedo texture path");
          }
          default -> skip(json, 0, new int[] {4096});
        }
      }
      json.endObject();
      // Name and emissive are optional and default to "" and false; a texture is required.
      require(texture != null, "Missing material texture");
      output.add(new Material(name, texture, emissive));
    }
    json.endArray();
  }

  private static void readParts(JsonReader json, List<Part> output, int[] total) throws IOException {
    json.beginArray();
    while (json.hasNext()) {
      require(output.size() < MAX_PARTS, "Too many parts");
      String name = "";
      int material = -1;
      float[] vertices = null;
      var fields = new HashSet<String>();
      json.beginObject();
      while (json.hasNext()) {
        switch (field(json, fields, 16)) {
          case "name" -> name = string(json);
          case "material" -> {
            // Accepts whole numbers from 0 to 64 only; the upper bound against the real material
            // count is checked in the constructor.
            double value = number(json, MAX_MATERIALS);
            require(value >= 0 && value == Math.rint(value), "Invalid material index");
            material = (int) value;
          }
          case "vertices" -> vertices = readVertices(json, total);
          default -> skip(json, 0, new int[] {4096});
        }
      }
      json.endObject();
      require(vertices != null && material >= 0, "Part needs vertices and material");
      output.add(new Part(name, material, vertices));
    }
    json.endArray();
  }

  private static float[] readVertices(JsonReader json, int[] total) throws IOException {
    // The shared budget left for this part, e.g. the first part starts with 4096 slots and doubles
    // as needed, never past the remaining budget.
    int remaining = MAX_FLOATS - total[0];
    float[] values = new float[Math.min(4096, remaining)];
    int count = 0;
    json.beginArray();
    while (json.hasNext()) {
      // Fails on the first value past the budget; with no budget left even the first value fails.
      require(count < remaining, "Mesh exceeds 262144 triangles");
      if (count == values.length) values = Arrays.copyOf(values, Math.min(remaining, values.length * 2));
      int component = count % STRIDE;
      // Positions may reach ±64, components 3 and 4 ±1024 and normals ±1e6.
      double bound = component < 3 ? 64 : component < 5 ? 1024 : 1.0E6;
      values[count++] = (float) number(json, bound);
    }
    json.endArray();
    // Each part must hold whole triangles, e.g. 48 floats pass as two triangles while 40 fail.
    require(count > 0 && count % (3 * STRIDE) == 0, "Vertices must be expanded stride-8 triangles");
    total[0] += count;
    // The copy trims the array to the values actually read.
    return Arrays.copyOf(values, count);
  }

  private static ItemTransforms readDisplay(JsonReader json) throws IOException {
    JsonObject display = new JsonObject();
    var contexts = new HashSet<String>();
    json.beginObject();
    while (json.hasNext()) {
      // At most one entry per display context, and only names that ItemDisplayContext serializes.
      String context = field(json, contexts, ItemDisplayContext.values().length);
      require(Arrays.stream(ItemDisplayContext.values()).anyMatch(c -> c.getSerializedName().equals(context)),
          "Unknown display context: " + context);
      JsonObject transform = new JsonObject();
      var fields = new HashSet<String>();
      json.beginObject();
      while (json.hasNext()) {
        String field = field(json, fields, 3);
        require(field.equals("rotation") || field.equals("translation") || field.equals("scale"),
            "Unknown display transform: " + field);
        var vector = new JsonArray();
        json.beginArray();
        // Exactly three numbers, each within ±36000; a fourth makes the check below fail.
        for (int i = 0; i < 3; ++i) vector.add(number(json, 36_000));
        require(!json.hasNext(), "Display vector must have three components");
        json.endArray();
        transform.add(field, vector);
      }
      json.endObject();
      display.add(context, transform);
    }
    json.endObject();
    // Left-hand contexts fall back to their right-hand ones and on_shelf falls back to fixed;
    // every other absent context has no transform.
    var thirdRight = transform(display, "thirdperson_righthand", ItemTransform.NO_TRANSFORM);
    var firstRight = transform(display, "firstperson_righthand", ItemTransform.NO_TRANSFORM);
    var fixed = transform(display, "fixed", ItemTransform.NO_TRANSFORM);
    return new ItemTransforms(
        transform(display, "thirdperson_lefthand", thirdRight), thirdRight,
        transform(display, "firstperson_lefthand", firstRight), firstRight,
        transform(display, "head", ItemTransform.NO_TRANSFORM),
        transform(display, "gui", ItemTransform.NO_TRANSFORM),
        transform(display, "ground", ItemTransform.NO_TRANSFORM), fixed,
        transform(display, "on_shelf", fixed));
  }

  private static ItemTransform transform(JsonObject display, String key, ItemTransform fallback) {
    if (!display.has(key)) return fallback;
    var object = display.getAsJsonObject(key);
    var rotation = vector(object, "rotation", 0);
    // Translation is divided by 16 and then clamped to ±5, e.g. 96 becomes 6 and then 5; scale is
    // clamped to ±4 and rotation is left as read.
    var translation = vector(object, "translation", 0).div(16);
    var scale = vector(object, "scale", 1);
    for (int i = 0; i < 3; ++i) {
      translation.setComponent(i, Math.clamp(translation.get(i), -5, 5));
      scale.setComponent(i, Math.clamp(scale.get(i), -4, 4));
    }
    return new ItemTransform(rotation, translation, scale);
  }

  private static Vector3f vector(JsonObject object, String field, float fallback) {
    // A missing vector becomes uniform, so a missing scale is 1 on every axis and a missing
    // rotation or translation is 0.
    if (!object.has(field)) return new Vector3f(fallback);
    var array = object.getAsJsonArray(field);
    return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
  }

  private static String field(JsonReader json, Set<String> fields, int max) throws IOException {
    String value = json.nextName();
    // The size check runs before the add, so at most max distinct keys of up to 256 characters are
    // accepted, and any repeat fails.
    require(value.length() <= 256 && fields.size() < max && fields.add(value), "Duplicate/excessive mesh fields");
    return value;
  }

  private static String string(JsonReader json) throws IOException {
    require(json.peek() == JsonToken.STRING, "Expected a string");
    String value = json.nextString();
    require(value.length() <= 256, "Mesh string too long");
    return value;
  }

  private static double number(JsonReader json, double bound) throws IOException {
    // Peeking first fails on a string or other token; the finite check then guards the value
    // nextDouble returns.
    require(json.peek() == JsonToken.NUMBER, "Expected a finite number");
    double value = json.nextDouble();
    require(Double.isFinite(value) && Math.abs(value) <= bound, "Nonfinite/out-of-range mesh number");
    return value;
  }

  private static void skip(JsonReader json, int depth, int[] budget) throws IOException {
    // Depth and the shared budget are checked for every value, nested values included, so deep or
    // wide metadata fails fast.
    require(depth < 16 && --budget[0] >= 0, "Excessive mesh metadata");
    switch (json.peek()) {
      case BEGIN_ARRAY -> { json.beginArray(); while (json.hasNext()) skip(json, depth + 1, budget); json.endArray(); }
      case BEGIN_OBJECT -> {
        json.beginObject();
        while (json.hasNext()) { require(json.nextName().length() <= 256, "Metadata key too long"); skip(json, depth + 1, budget); }
        json.endObject();
      }
      // Numbers are also read as strings so that their text length can be limited.
      case STRING, NUMBER -> require(json.nextString().length() <= 1024, "Metadata value too long");
      case BOOLEAN -> json.nextBoolean();
      case NULL -> json.nextNull();
      default -> throw new IOException("Invalid mesh metadata");
    }
  }

  private static void require(boolean condition, String message) throws IOException {
    if (!condition) throw new IOException(message);
  }

  /**
   * Counts every character read and fails once the count passes MAX_JSON_CHARS.
   */
  private static final class LimitedReader extends FilterReader {
    private long count;

    private LimitedReader(Reader source) {
      super(source);
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
      // Asking for at most one character past the limit makes an oversized stream reach a count
      // one above it and fail, instead of being cut short silently.
      int read = super.read(buffer, offset,
          (int) Math.min(length, MAX_JSON_CHARS - count + 1));
      if (read > 0) count += read;
      require(count <= MAX_JSON_CHARS, "Mesh JSON exceeds character limit");
      return read;
    }

    @Override
    public int read() throws IOException {
      int value = super.read();
      if (value >= 0) ++count;
      require(count <= MAX_JSON_CHARS, "Mesh JSON exceeds character limit");
      return value;
    }
  }
}
