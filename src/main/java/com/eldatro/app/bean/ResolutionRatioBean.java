/*
 * Holds one selectable option row: a display name, a command code, a parameter value and a
 * selected flag.
 */
package com.eldatro.app.bean;

public class ResolutionRatioBean
{
    private int    cmd;
    private String name;
    private int    par;

	/**
	 * Starts false; only setSelected changes it.
	 */
	private boolean selected = false;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getCmd()
    {
        return cmd;
    }

    public void setCmd(int cmd)
    {
        this.cmd = cmd;
    }

    public int getPar()
    {
        return par;
    }

    public void setPar(int par)
    {
        this.par = par;
    }

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
