/*
 * Routes real-time composite data frames to the code that writes them into a
 * LocalStatusTablePanel's subsite rows. Each constant is bound to a StatusOperation. The static
 * block indexes every constant by its operation's transformation class name or, when there is
 * none, by each command configuration name. findDecoderFor tries the data object's class name
 * first, then the name of its first parameter, and falls back to a decoder that does nothing, so
 * callers never get null. Both decoders skip subsite numbers outside 1 to getSubsiteCount().
 */
package css.device.cm.common.component.localstatus;

import css.core.protocol.fsp.FspRealTimeDataObject;
import css.core.service.NotFoundException;
import css.core.service.session.CommandConfiguration;
import css.core.service.session.Operation;
import css.core.util.CssLogger;
import css.device.cm.common.component.localstatus.message.CompositeSubsiteState;
import css.device.cm.common.component.localstatus.state.SubsiteState;
import css.device.cm.common.component.localstatus.state.SubsiteVoteState;
import css.device.cm.common.component.localstatus.table.Column;
import css.device.cm.common.fsp.RealTimeDataDecoder;
import css.device.cm.common.fsp.StatusOperation;
import css.device.cm.messages.CompositeRealTimeInformationSADCM;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public enum CompositeDataFrameDecoder implements RealTimeDataDecoder<LocalStatusTablePanel> {

	SUBSITE_STATE_ACTION(StatusOperation.SUBSITE_STATE_COMPOSITE_INFO) {

		@Override
		public void decode(final FspRealTimeDataObject fdo, final LocalStatusTablePanel target) {
			// The iterator builds each element with CompositeSubsiteState's constructor. Subsite
			// numbers are one-based, so with 4 subsites only 1 to 4 are written, and 0 or 5 is
			// warned about and skipped.
			final Iterator<CompositeSubsiteState> it = fdo.iterator(CompositeSubsiteState::new);
			final int subsiteCount = target.getSubsiteCount();
			while (it.hasNext()) {
				final CompositeSubsiteState state = it.next();
				final int subsiteNumber = state.getSubsiteNumber();
				if (subsiteNumber < 1 || subsiteNumber > subsiteCount) {
					LOG.warn("Wrong number of Subsites!");
					continue;
				}
				Boolean v = state.isVoteDisabled();
				// Each value goes both into the displayed cell and into the panel's own
				// per-subsite state through the matching setter.
				target.setSubsiteValue(Column.DISABLE_VOTE, v, subsiteNumber);
				target.setDisabledSubsites(subsiteNumber, v);
				List<SubsiteVoteState> votedState = state.getSubsiteVoteState();
				// The vote list is shown as one joined string but stored as the list itself.
				target.setSubsiteValue(Column.VOTED_SUBSITE,
						SubsiteVoteState.toJoinedString(votedState), subsiteNumber);
				target.setVotedSubsite(subsiteNumber, votedState);
				boolean forceVoted = state.isForceVoted();
				target.setSubsiteValue(Column.FORCE_VOTE, forceVoted, subsiteNumber);
				target.setForceVoteSubsites(subsiteNumber, forceVoted);
				SubsiteState subsiteState = state.getSubsiteState();
				target.setSubsiteValue(Column.STATE, subsiteState.toString(), subsiteNumber);
				target.setSubsiteState(subsiteNumber, subsiteState);
				// Signal quality is only shown in the table, with no separate setter.
				target.setSubsiteValue(Column.SIGNAL_QUALITY, state.getSubsiteSignalQuality(),
						subsiteNumber);
			}

		}

	},
	SUBSITE_ALIAS_AND_DELAY_ACTION(StatusOperation.SUBSITE_ALIAS_AND_DELAY_COMPOSITE_INFO) {

		@Override
		public void decode(final FspRealTimeDataObject fdo, final LocalStatusTablePanel target) {
			// Entries are read by position i, from 0 to getSubsitesNumber() - 1, from the message
			// cast to CompositeRealTimeInformationSADCM.
			final CompositeRealTimeInformationSADCM dataMessage = (CompositeRealTimeInformationSADCM) fdo;
			final int subsiteCount = target.getSubsiteCount();
			final int messageLength = dataMessage.getSubsitesNumber();

			for (int i = 0; i < messageLength; i++) {
				// The position i is not the subsite number; each position carries its own subsite
				// number.
				final int subSiteNumber = dataMessage.getSubSiteNumber(i);

				if (subSiteNumber < 1 || subSiteNumber > subsiteCount) {
					LOG.warn("Wrong number of Subsites!");
					continue;
				}

				target.setSubsiteValue(Column.LINK_DELAY, dataMessage.getLinkDelay(i),
						subSiteNumber);
				String subsiteAlias = dataMessage.getSubsiteAlias(i);
				// A null alias leaves the ALIAS cell as it was, while the link delay above is
				// still written.
				if (subsiteAlias == null) {
					LOG.warn("Improper value of " + subSiteNumber + " subsite alias: null");
				} else {
					target.setSubsiteValue(Column.ALIAS, subsiteAlias, subSiteNumber);
				}

			}

		}

	};

	/**
	 * The operation this constant handles, read by the static block to build the lookup map.
	 */
	private Operation op;
	/**
	 * Class names and command names share this one map; a later put with the same key replaces the
	 * earlier constant.
	 */
	private final static Map<String, RealTimeDataDecoder<LocalStatusTablePanel>> nameToDecoder = new HashMap<>();
	static {
		// Runs when the enum class initializes, after all constants exist, so values() is
		// complete.
		for (final CompositeDataFrameDecoder value : CompositeDataFrameDecoder.values()) {
			final Class<?> transformationClass = value.op.getTransformationClass();
			if (transformationClass != null) {
				nameToDecoder.put(transformationClass.getName(), value);
			} else {
				for (final CommandConfiguration commandConfiguration : value.op
						.getCommandsConfigurations()) {
					nameToDecoder.put(commandConfiguration.getName(), value);
				}
			}
		}
	}
	private final static CssLogger LOG = CssLogger.getCssLogger(CompositeDataFrameDecoder.class);

	private CompositeDataFrameDecoder(final Operation op) {
		this.op = op;
	}

	public static RealTimeDataDecoder<LocalStatusTablePanel> findDecoderFor(
			final FspRealTimeDataObject data) {
		RealTimeDataDecoder<LocalStatusTablePanel> decoder = nameToDecoder
				.get(data.getClass().getName());

		if (decoder == null) {
			// When no name can be read, null is looked up, which finds nothing unless a null key
			// was registered.
			decoder = nameToDecoder.get(decodeCommandName(data));
		}

		// Unknown data gets a no-op decoder, so it is silently ignored rather than failing at the
		// caller.
		return decoder != null ? decoder : (df, pa) -> {
		};
	}

	private static String decodeCommandName(final FspRealTimeDataObject fdo) {
		try {
			// The name at index 0, the first parameter, identifies the command.
			return fdo.getName(0);
		} catch (final NotFoundException e) {
			LOG.info("Could not find parameters for data " + fdo.toString());
			return null;
		}
	}

}
