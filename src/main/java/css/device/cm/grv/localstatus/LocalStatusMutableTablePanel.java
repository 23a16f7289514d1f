/*
 * Local status table for 96 subsites whose columns follow the comparator mode. As a change
 * observer it swaps in a new table model whenever a ComparatorMode value arrives. Analog mode adds
 * a signal-quality column before force-vote and links the link-delay column to the digital input
 * delay field of the configuration window. Any other mode uses plain link delay and no signal
 * quality. The first layout matches the non-analog set except that its link-delay column is
 * linked, like the analog one.
 */
package css.device.cm.grv.localstatus;

import css.core.screens.component.ChangeObserver;
import css.core.util.CSSUtilities;
import css.device.cm.common.component.localstatus.LocalStatusTablePanel;
import css.device.cm.common.component.localstatus.table.Column;
import css.device.cm.common.component.localstatus.table.ColumnModel;
import css.device.cm.common.component.localstatus.table.LocalStatusDefaultMouseAdapter;
import css.device.cm.common.component.localstatus.table.SubsiteTableModel;
import css.device.cm.common.fsp.RealTimeDataDecodingStrategy;
import css.device.cm.grv.localstatus.status.ComparatorMode;

import java.util.Arrays;
import java.util.List;

public class LocalStatusMutableTablePanel extends LocalStatusTablePanel implements ChangeObserver<ComparatorMode> {

	private static final long serialVersionUID = -495699390936362127L;
	
	private static final int SUBSITES = 96;
	
	private static final String WINDOW_NAME = "grv_configuration";
	
	private static final String DELAY_FIELD_NAME = "cmDigitalInputDelay";

	/**
	 * Constructor which calls superclass constructor and adds mouse listener.
	 * 
	 * @param decodingStrategy The decoding strategy for this local status panel.
	 */
	public LocalStatusMutableTablePanel(RealTimeDataDecodingStrategy<? extends LocalStatusTablePanel> decodingStrategy) {
		// The raw cast lets a strategy typed for any subclass pass to the superclass constructor.
		super(new SubsiteTableModel(Arrays.asList(
			Column.SUBSITE_ID, 
			Column.ALIAS, 
			Column.STATE, 
			Column.LINK_DELAY.linkWithConfigurationFields(
				CSSUtilities.getFieldInTable(
					WINDOW_NAME, 
					DELAY_FIELD_NAME
				)
			), 
			Column.DISABLE_VOTE, 
			Column.VOTED_SUBSITE,
			Column.FORCE_VOTE
		), SUBSITES), (RealTimeDataDecodingStrategy) decodingStrategy);

		// The adapter gets a method reference, so it reads the session when a mouse event occurs,
		// not at construction.
		addMouseListener(new LocalStatusDefaultMouseAdapter(this::getSession));
	}
	
	@Override
	public void updateValue(ComparatorMode comparatorMode) {
		// Every update builds a new 96-row model, even if the mode has not changed.
		setTableModel(new SubsiteTableModel(getColumnsFor(comparatorMode), SUBSITES));
	}

	/**
	 * Only ANALOG chooses the extended list; every other value, null included, falls to the
	 * shorter list.
	 */
	private List<ColumnModel> getColumnsFor(ComparatorMode comparatorMode) {
		if (comparatorMode == ComparatorMode.ANALOG) {
			return Arrays.asList(
				Column.SUBSITE_ID, 
				Column.ALIAS, 
				Column.STATE, 
				Column.LINK_DELAY.linkWithConfigurationFields(
						CSSUtilities.getFieldInTable(
								WINDOW_NAME, 
								DELAY_FIELD_NAME
						)
				),
				Column.DISABLE_VOTE, 
				Column.VOTED_SUBSITE,
				Column.SIGNAL_QUALITY,
				Column.FORCE_VOTE
			);
		} else {
			return Arrays.asList(Column.SUBSITE_ID, 
					Column.ALIAS, 
					Column.STATE, 
					Column.LINK_DELAY, 
					Column.DISABLE_VOTE, 
					Column.VOTED_SUBSITE,
					Column.FORCE_VOTE
			);
		}
	}
}
