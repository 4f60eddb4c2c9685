/*
 * A single action run with the values carried by an Args.
 */
package com.samsung.everglades.video.myvideo.cmd;

public interface ICommand {
	void execute(Args args);
}
