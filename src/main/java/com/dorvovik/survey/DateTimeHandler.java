// shell: the survey engine part fills this
package com.dorvovik.survey;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.util.Date;
import java.util.Map;

public class DateTimeHandler extends Re4ctorPlugin {
	@Override
	public void initPlugin(Re4ctorApplication application) { }
	@Override
	public void handleHook(String hookId, Map<String, Object> params) { }
	public Date dateFromDateString(String text) { return null; }
}
