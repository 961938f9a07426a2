// The texture times a colour: the time-of-day light on the grass, a firefly's glow.
precision mediump float;
uniform sampler2D u_texDiffuse;
uniform vec4 u_colorA;
varying vec2 v_texCoord;

void main() {
	gl_FragColor = texture2D(u_texDiffuse, v_texCoord) * u_colorA;
}
