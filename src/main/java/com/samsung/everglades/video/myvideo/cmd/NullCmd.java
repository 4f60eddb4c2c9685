/*
 * A command that does nothing, shared as one lazily created instance for cases where no action
 * applies.
 */
package com.samsung.everglades.video.myvideo.cmd;

public class NullCmd implements ICommand {
	
	private static NullCmd instance;

	private NullCmd () {
	}
	
	public static NullCmd getInstance() {
		if (instance == null) {
			instance = new NullCmd();
		}
		return instance;
	}

	@Override
	public void execute(Args args) {
	}

}
