// A grass layer: the mesh is moved to its layer's position, and the wind pushes the blades
// sideways, the tips (t = 0, an image's top row) the full offset, the roots (t = 1) not at all.
uniform mat4 u_matModelViewProj;
uniform vec3 u_layerPos;
uniform float u_windOffset;
attribute vec3 a_position;
attribute vec2 a_texCoord;
varying vec2 v_texCoord;

void main() {
	vec3 p = a_position + u_layerPos;
	// The offset comes in tenths of a unit: a wind of 5 bends a tip half a unit.
	p.x += u_windOffset * 0.1 * (1.0 - a_texCoord.t);
	v_texCoord = a_texCoord;
	gl_Position = u_matModelViewProj * vec4(p, 1.0);
}
