/*
 * Lays out status child panels as labelled rows in a titled grid. Each ServicePanel added becomes
 * one row: column 0 holds a label built from the String constraint (or empty text) with the
 * child's tooltip, and column 1 holds the child. Three spacers then go in the row just below the
 * last one. They keep minimum widths of 150 and 340 for the first two columns, and the third
 * column takes all extra width. Other components are added with their own constraints.
 */
package css.device.cm.common.component.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.screens.component.ServicePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;

import pnm.util.Translator;

public class LocalStatusStatePanel extends ServicePanel {

	private static final long serialVersionUID = -519226918064929802L;
	private static final String STATION_STATUS_LABEL_CODE = "Station Status";

	/**
	 * Rigid areas that fix minimum column widths; each row add moves them to the new bottom row.
	 */
	private final Component leftLimiter = Box.createRigidArea(new Dimension(150, 1));
	private final Component centerLimiter = Box.createRigidArea(new Dimension(340, 1));
	private final Component rightLimiter = Box.createRigidArea(new Dimension(1, 1));

	/**
	 * Row of the most recent ServicePanel; it starts at -1 so the first one lands in row 0.
	 */
	private int lastY = -1;

	public LocalStatusStatePanel() {
		super();
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(
				Translator.defaultTranslate(2, STATION_STATUS_LABEL_CODE)));
	}

	@Override
	public void decode(FspRealTimeDataObject fdo) {
	}

	@Override
	public Set<StatusBarComponent> getStatusBarComponents() {
		return Collections.emptySet();
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if (comp instanceof ServicePanel) {
			// the limiters are moved below the newly added row
			this.remove(leftLimiter);
			this.remove(centerLimiter);
			this.remove(rightLimiter);

			// The first add puts the label and child in row 0 and the spacers in row 1; the second
			// takes row 1 and pushes the spacers to row 2.
			++lastY;
			// The child's tooltip text becomes the label's tooltip code.
			ComponentWrapper parameterLabel = new ComponentWrapper(this,
					new JLabel(constraints instanceof String ? (String) constraints : ""))
							.setToolTipCode(((ServicePanel) comp).getToolTipText());

			// Both row cells use the caller's index, while the spacers are appended at the end
			// with -1.
			super.addImpl(parameterLabel.build(), getGridConstraintsFor(0, lastY), index);
			super.addImpl(comp, getGridConstraintsFor(1, lastY), index);

			super.addImpl(leftLimiter, getGridConstraintsFor(0, lastY + 1), -1);
			super.addImpl(centerLimiter, getGridConstraintsFor(1, lastY + 1), -1);
			GridBagConstraints grid = getGridConstraintsFor(2, lastY + 1);
			// Only the right spacer has horizontal weight, so it absorbs extra width and the two
			// content columns don't stretch.
			grid.weightx = 1;
			super.addImpl(rightLimiter, grid, -1);
		} else {
			// Other components are placed by the caller's constraints and don't change lastY.
			super.addImpl(comp, constraints, index);
		}
	}

	private GridBagConstraints getGridConstraintsFor(int x, int y) {
		// Every cell fills its area with 3-pixel top and bottom and 5-pixel side insets, and has
		// no weight unless the caller sets it.
		GridBagConstraints grid = new GridBagConstraints();

		grid.fill = GridBagConstraints.BOTH;
		grid.anchor = GridBagConstraints.CENTER;
		grid.insets = new Insets(3, 5, 3, 5);
		grid.weightx = 0;
		grid.weighty = 0;

		grid.gridx = x;
		grid.gridy = y;

		return grid;
	}

	@Override
	public void init() {
	}
}
