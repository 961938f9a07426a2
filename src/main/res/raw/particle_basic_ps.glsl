// A particle's texture times its colour of the moment. The colours are premultiplied by alpha:
// the particles blend with ONE, ONE_MINUS_SRC_ALPHA.
precision mediump float;
uniform sampler2D u_texDiffuse;
uniform vec4 u_colorA;
varying vec2 v_texCoord;

void main() {
	gl_FragColor = texture2D(u_texDiffuse, v_texCoord) * u_colorA;
}
