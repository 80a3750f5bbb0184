package win.any.services;

/**
 * One service as WMI's Win32_Service describes it, with the FILE_ID of its executable.
 * getServiceDataV3 turns it into a row in the column order of WIN_SERVICES_V3.
 */
public class ServicesDataBean
{
	/**
	 * Win32_Service State values, in the order of the STATUS_ columns that follow SHORTNAME. Any
	 * other state, or none, sets STATUS_UNKNOWN.
	 */
	private static final String[] STATES = {"Stopped", "Start Pending", "Stop Pending", "Running",
											"Continue Pending", "Pause Pending", "Paused"};
	/**
	 * Win32_Service StartMode values, in the order of the STARTUP_ columns. Boot and System set
	 * none of them.
	 */
	private static final String[] START_MODES = {"Auto", "Manual", "Disabled"};

	private static final Short TRUE = new Short((short) 1);
	private static final Short FALSE = new Short((short) 0);

	private String name;
	private String shortName;
	private String state;
	private String startMode;
	private boolean delayed;
	private String logonAs;
	private Integer fileId;
	private String parameters;
	private String description;

	public ServicesDataBean(String name, String shortName, String state, String startMode, boolean delayed,
							String logonAs, Integer fileId, String parameters, String description){
		this.name = name;
		this.shortName = shortName;
		this.state = state;
		this.startMode = startMode;
		this.delayed = delayed;
		this.logonAs = logonAs;
		this.fileId = fileId;
		this.parameters = parameters;
		this.description = description;
	}

	/**
	 * A new array on each call, so a caller that changes it does not change the bean.
	 */
	public Object[] getServiceDataV3(){
		Object[] row = new Object[18];
		row[0] = name;
		row[1] = shortName;
		boolean known = false;
		for (int i = 0; i < STATES.length; i++) {
			row[2 + i] = STATES[i].equalsIgnoreCase(state) ? TRUE : FALSE;
			known = known || row[2 + i] == TRUE;
		}
		row[9] = known ? FALSE : TRUE;
		for (int i = 0; i < START_MODES.length; i++) {
			row[10 + i] = START_MODES[i].equalsIgnoreCase(startMode) ? TRUE : FALSE;
		}
		row[13] = logonAs;
		row[14] = fileId;
		row[15] = parameters;
		row[16] = description;
		row[17] = delayed ? TRUE : FALSE;
		return row;
	}
}
