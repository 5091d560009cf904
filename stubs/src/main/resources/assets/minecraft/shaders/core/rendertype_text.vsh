#version 330

// Placeholder: passes the vertex position and colour through.
in vec3 Position;
in vec4 Color;

out vec4 vertexColor;

void main() {
    gl_Position = vec4(Position, 1.0);
    vertexColor = Color;
}
