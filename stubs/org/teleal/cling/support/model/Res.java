// Stand-in for the Cling API: a DIDL res, a resource URI with its protocolInfo, size, duration, bitrate and resolution.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class Res {

	private ProtocolInfo protocolInfo;
	private Long size;
	private String duration;
	private Long bitrate;
	private String resolution;
	private String value;

	public Res() {
	}

	public Res(ProtocolInfo protocolInfo, Long size, String value) {
		this(protocolInfo, size, null, null, value);
	}

	public Res(ProtocolInfo protocolInfo, Long size, String duration, Long bitrate, String value) {
		this.protocolInfo = protocolInfo;
		this.size = size;
		this.duration = duration;
		this.bitrate = bitrate;
		this.value = value;
	}

	public Res(MimeType mimeType, Long size, String value) {
		this(new ProtocolInfo(mimeType), size, value);
	}

	public Res(MimeType mimeType, Long size, String duration, Long bitrate, String value) {
		this(new ProtocolInfo(mimeType), size, duration, bitrate, value);
	}

	public ProtocolInfo getProtocolInfo() {
		return protocolInfo;
	}

	public void setProtocolInfo(ProtocolInfo protocolInfo) {
		this.protocolInfo = protocolInfo;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Long getBitrate() {
		return bitrate;
	}

	public void setBitrate(Long bitrate) {
		this.bitrate = bitrate;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setResolution(int x, int y) {
		this.resolution = x + "x" + y;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
