// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** Keeps every vertex written, per render type, so it can be read back. */
    final class Recorder implements MultiBufferSource {
        private final Map<RenderType, List<VertexConsumer.Vertex>> vertices = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            List<VertexConsumer.Vertex> list = vertices.computeIfAbsent(type, t -> new ArrayList<>());
            return (x, y, z, red, green, blue, alpha, light, overlay) ->
                    list.add(new VertexConsumer.Vertex(x, y, z, red, green, blue, alpha, light, overlay));
        }

        public List<VertexConsumer.Vertex> vertices(RenderType type) {
            return vertices.getOrDefault(type, List.of());
        }
    }
}
