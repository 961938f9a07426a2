// Two sky images mixed by the blend amount; the result is opaque.
precision mediump float;
uniform sampler2D u_texDiffuse;
uniform sampler2D u_texBlend;
uniform float u_alphaRef;
varying vec2 v_texCoord;

void main() {
	vec3 a = texture2D(u_texDiffuse, v_texCoord).rgb;
	vec3 b = texture2D(u_texBlend, v_texCoord).rgb;
	gl_FragColor = vec4(mix(a, b, u_alphaRef), 1.0);
}
