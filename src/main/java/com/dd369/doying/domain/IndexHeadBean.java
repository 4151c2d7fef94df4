/*
 * Head item of the index page with ad html, intro, picture, position, type and weight strings.
 */
package com.dd369.doying.domain;

public class IndexHeadBean  extends BaseModel{

    private static final long serialVersionUID = 1L;
    public String ADS_HTML;
	public String INTRO;
	public String PIC_URL;
	public String PID;
	public String POSITION;
	public String POSITION_PARENT;
	public String TYPE;
	public String WEIGHT;
}
