#version 330

// Placeholder: passes the colour it is given through.
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    fragColor = vertexColor;
}
