package com.lantarex.android.session;

/**
 * The codes of the thin protocol: message endpoints, environment keys, file errors and attributes,
 * and screen formats.
 */
public class InputButtons {

	/**
	 * Message types, each with the id it has on the wire.
	 */
	public enum Endpoint {
		thinPing(1),
		/** An answer to a request; its request id names the request. */
		thinReply(2),
		thinEnvironment(3),
		thinControlActivate(10),
		thinControlShowPrompt(11),
		thinControlSessionState(12),
		thinControlOpenUrl(13),
		thinControlPinYourself(14),
		thinSysInfoGetCategories(20),
		thinSysInfoGetData(21),
		thinSysInfoPerformAction(22),
		thinChatSimple(30),
		thinChatFormatted(31),
		thinChatLink(32),
		thinChatActivateLink(33),
		thinChatDisableLink(34),
		thinChatFlush(35),
		thinChatStatus(36),
		thinChatMemberIsTyping(37),
		thinChatIsTypingToMembers(38),
		thinFileList(40),
		thinFileRead(41),
		thinFileWrite(42),
		thinFileMakeDir(43),
		thinFileDelete(44),
		thinFileRename(45),
		thinFileTruncate(46),
		thinScreenSize(50),
		thinScreenReset(51),
		thinScreenBlock(52),
		thinScreenBlockReference(53),
		thinScreenFrame(54),
		thinSpecialActions(55),
		thinSpecialActionRequest(56),
		/** Either side asks to end the session; the text is the reason. */
		thinControlEnd(60);

		private final int id;

		Endpoint(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * @return the endpoint with this wire id, or null for an unknown id
		 */
		public static Endpoint fromId(int id) {
			for (Endpoint endpoint : values()) {
				if (endpoint.id == id) {
					return endpoint;
				}
			}
			return null;
		}
	}

	/**
	 * Environment values the client publishes or the appliance sets.
	 */
	public enum EnvKey {
		ENV_FILE_SLASH,
		ENV_OS_TYPE,
		ENV_OS_VERSION,
		ENV_OS_NAME,
		ENV_COMPUTER_NAME,
		ENV_USER_HOST,
		ENV_USER_NAME,
		ENV_NSTV_DEPTH,
		ENV_NSTV_OVERLAY,
		ENV_NSTV_AUTOFLUSH,
		ENV_CAP_STATUS,
		ENV_CAP_SHELL,
		ENV_CAP_ELEVATE,
		ENV_CAP_PROMPT,
		ENV_CAP_CALLBACK,
		ENV_CAP_REBOOT,
		ENV_CAP_ZLIB,
		ENV_CAP_VIRTUALPOINTER,
		ENV_CAP_PRIVACY,
		ENV_CAP_LOCK,
		ENV_CAP_SECUREPROMPT,
		ENV_CAP_POINTERINJECTION,
		ENV_CAP_NSTV,
		ENV_CAP_NSTV_CONTROL,
		ENV_CAP_SYSINFO,
		ENV_CAP_FILE,
		ENV_CAP_WHITEBOARD,
		/** Set by the appliance when the representative's viewer decodes VP9. */
		ENV_CAP_VP9,
		ENV_SESSION_SECUREDESKTOP
	}

	/**
	 * Results of file operations.
	 */
	public enum Error {
		ENONE,
		EIO,
		EACCES,
		ENOENT,
		EPERM
	}

	public enum FileAttribute {
		thinFileRead,
		thinFileWrite,
		thinFileHidden,
		thinFileDirectory
	}

	public enum ScreenFormat {
		/** 16-bit pixels, deflated. */
		thinScreenFormat16z(1, 2),
		/** Encoded video frames. */
		thinScreenFormat64(2, 4);

		private final int formatId;
		private final int bytesPerPixel;

		ScreenFormat(int formatId, int bytesPerPixel) {
			this.formatId = formatId;
			this.bytesPerPixel = bytesPerPixel;
		}

		public int getFormatId() {
			return formatId;
		}

		public int getBytesPerPixel() {
			return bytesPerPixel;
		}
	}
}
