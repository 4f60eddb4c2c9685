package com.samsung.everglades.video.myvideo.cmd;

import java.util.HashMap;

import com.samsung.everglades.video.myvideo.common.ListType;

/**
 * Static dispatcher of the library's commands. Codes: 0 options menu item, 1 play video, 2 play
 * hub video, 7 create options menu, 8 prepare options menu, 10 hub download, 11 hub cancel
 * download, 15 scan for nearby devices. A menu item id passed as the code goes to the options
 * menu item command. The ListType overload runs the command of an item tap in that list.
 */
public class Executor {

	private static final HashMap<Integer, ICommand> sCommands = new HashMap<Integer, ICommand>();

	private Executor() {
	}

	public static void execute(int code, Args args) {
		getCommand(code, args).execute(args);
	}

	public static void execute(ListType listType, Args args) {
		ICommand command;
		if (listType.isSelectable()) {
			command = new SingleSelectCmd();
		} else if (listType.isFolder()) {
			command = new OpenFolderCmd();
		} else if (listType.isNearbyFileList()) {
			command = new PlayASFVideoCmd();
		} else if (listType.isSLinkFileList()) {
			command = new PlaySLinkVideoCmd();
		} else if (listType.isSearch()) {
			command = new PlayVideoOnSearchCmd();
		} else if (listType.isTypical()) {
			command = new PlayVideoCmd();
		} else {
			command = NullCmd.getInstance();
		}
		command.execute(args);
	}

	public static void release() {
		sCommands.clear();
	}

	private static ICommand getCommand(int code, Args args) {
		ICommand command = sCommands.get(code);
		if (command != null) {
			return command;
		}
		switch (code) {
			case 0:
				command = MenuOptionsItemSelectedCmd.getInstance();
				break;
			case 1:
				command = new PlayVideoCmd();
				break;
			case 2:
				command = new PlayHubVideoCmd();
				break;
			case 7:
				command = new MenuCreateOptionsMenuCmd();
				break;
			case 8:
				command = new MenuPrepareOptionsMenuCmd();
				break;
			case 10:
				command = new HubDownloadCmd();
				break;
			case 11:
				command = new HubCancelDownloadCmd();
				break;
			case 15:
				command = new MenuScanForNearbyDevicesCmd();
				break;
			default:
				if (code == args.getMenuItemId()) {
					return MenuOptionsItemSelectedCmd.getInstance();
				}
				return NullCmd.getInstance();
		}
		sCommands.put(code, command);
		return command;
	}
}
