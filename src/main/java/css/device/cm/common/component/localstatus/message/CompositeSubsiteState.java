package css.device.cm.common.component.localstatus.message;

import css.device.cm.common.component.localstatus.state.SubsiteState;
import css.device.cm.common.component.localstatus.state.SubsiteVoteState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

/**
 * Decodes one subsite record of at least three bytes. Byte 0 is the subsite number, byte 1 holds
 * the state and LVC flags, and byte 2 holds the vote flags and signal quality.
 */
public class CompositeSubsiteState

{
    private final Byte[] data;
    private final SubsiteState state;
    private static final int FIRST_BYTE_INDEX = 0;
    private static final int SECOND_BYTE_INDEX = 1;
    private static final int THIRD_BYTE_INDEX = 2;
    private static final int EIGHT_BIT_MASK = 0b11111111;
    private static final int STATE_BITS_SHIFT = 4;
    private static final int FOUR_BIT_MASK = 0b1111;
    private static final int LVC0_BITS_SHIFT = 3;
    private static final int ONE_BIT_MASK = 0b1;
    private static final int LVC1_BITS_SHIFT = 2;
    private static final int VD_BITS_SHIFT = 7;
    private static final int FV_BITS_SHIFT = 6;
    private static final int VS_TDMA_BITS_SHIFT = 5;
    private static final int VS0_BITS_SHIFT = 4;
    private static final int VS1_BITS_SHIFT = 3;


    private static final int THREE_BIT_MASK = 0b111;

    /**
     * Creates the composite subsite state from the passed in data value.
     * 
     * @param data
     */
    public CompositeSubsiteState(final Byte[] data)
    {
        Objects.requireNonNull(data);
        this.data = data;
        // The state is resolved once here. Later changes to the shared array do not update it.
        state = SubsiteState.findByCode(calculateSiteState());
    }

    /**
     * Gets the subsite number from the first byte.
     * 
     * @return The SiteNumber
     */
    public int getSubsiteNumber()
    {
        // Masking with 0xFF reads the byte as unsigned, so 0xC8 gives 200 rather than -56.
        return data[FIRST_BYTE_INDEX] & EIGHT_BIT_MASK;
    }

    /**
     * Gets the current state based on the SDRM_CNTL_PG_IDX_SSNUM_F3p4_L12B_S8_EV_2105-- Byte 2 bits 5
     * - 8 Gets the subsite state from the second byte.
     * 
     *
     * @return current state
     */
    private int calculateSiteState()
    {
        // Top four bits of byte 1. For example, 0x35 gives state code 3. The Byte is unboxed and
        // sign-extended, but the mask keeps only those four bits.
        return (data[SECOND_BYTE_INDEX] >>> STATE_BITS_SHIFT) & FOUR_BIT_MASK;
    }

    /**
     * Gets the subsite state enumeration.
     * 
     */
    public SubsiteState getSubsiteState()
    {
        return state;
    }

    /**
     * Gets the current state for LVC0 based on the SDRM_CNTL_PG_IDX_SSNUM_F3p3_L12B_S11_EV_2109--
     * Byte 2. Gets the subsite state from the second byte.
     * 
     *
     * @return current state
     */
    private int getLVC0State()
    {
        return (data[SECOND_BYTE_INDEX] >>> LVC0_BITS_SHIFT) & ONE_BIT_MASK;
    }

    /**
     * Gets the current state for LVC1 from the second byte.
     * 
     *
     * @return current state
     */
    private int getLVC1State()
    {
        return (data[SECOND_BYTE_INDEX] >>> LVC1_BITS_SHIFT) & ONE_BIT_MASK;
    }

    /**
     * Gets the vote disable status based on the
     * SDRM_CNTL_PG_IDX_SSNUM_F4p1_L12B_S0_EV_2110-- Byte 3 bit 1.
     * 
     *
     * @return current vote disable
     */
    private int getVoteDisable()
    {
        return (data[THIRD_BYTE_INDEX] >>> VD_BITS_SHIFT) & ONE_BIT_MASK;
    }

    /**
     * Checks if is vote disabled.
     */
    public boolean isVoteDisabled()
    {
        return getVoteDisable() == 0b1;
    }

    /**
     * Gets the force vote status based on the SDRM_CNTL_PG_IDX_SSNUM_F4p2_L12B_S0_EV_2110--
     * Byte 3 bit 2.
     * 
     *
     * @return current force vote.
     */
    private int getForceVote()
    {
        return (data[THIRD_BYTE_INDEX] >>> FV_BITS_SHIFT) & ONE_BIT_MASK;
    }

    /**
     * Checks if the subsite has force vote.
     * 
     *
     * @return true, if is forced vote
     */
    public boolean isForceVoted()
    {
        return getForceVote() == 0b1;
    }

    /**
     * Gets whether the voted subsite is TDMA or EDACS24 (Analog/FDMA).
     * 
     *
     * @return current voted subsite type.
     */
    private int getVotedSubSiteType()
    {
        return (data[THIRD_BYTE_INDEX] >>> VS_TDMA_BITS_SHIFT) & ONE_BIT_MASK;
    }

    /**
     * Gets the vote state of the subsite.
     * 
     * @return the subsite vote state or a list if in TDMA mode where there could be two SubsiteVote
     * States
     */
    public List<SubsiteVoteState> getSubsiteVoteState()
    {

        // check if we have Analog or FDMA
        if (EnumSet.of(SubsiteState.ANALOG_VOICE, SubsiteState.FDMA_VOICE).contains(state)
            && getVotedSubSiteType() == 0b1)
        {
            return state == SubsiteState.FDMA_VOICE ?
                Arrays.asList(SubsiteVoteState.VOTED_FDMA) : Arrays.asList(SubsiteVoteState.VOTED_ANALOG);
        }
        // TDMA for sure
        else if (state == SubsiteState.TDMA_VOICE)
        {
            final List<SubsiteVoteState> voteStateList = new ArrayList<>();
            // check the LVC0 voted subsite
            if (getLVC0State() == 0b1 && getIsVotedSubSiteForLVC0() == 0b1)
            {
                voteStateList.add(SubsiteVoteState.VOTED_TDMA_SLOT_1);
            }
            // check the LVC1 voted subsite
            if (getLVC1State() == 0b1 && getIsVotedSubSiteForLVC1() == 0b1)
            {
                voteStateList.add(SubsiteVoteState.VOTED_TDMA_SLOT_2);
            }

            // if the list is not empty at this point than stop processing here
            if (!voteStateList.isEmpty())
            {
                return voteStateList;
            }
        }
        // add not voted as the default case
        return Arrays.asList(SubsiteVoteState.NOT_VOTED);
    }

    /**
     * Gets the voted subsite for LVC0 based on the
     * SDRM_CNTL_PG_IDX_SSNUM_F3p11_L12B_S8_EV_2104-- Byte 3 bit 4.
     * 
     *
     * @return 1 if the subsite is voted for LVC0, 0 otherwise.
     */
    private int getIsVotedSubSiteForLVC0()
    {
        return (data[THIRD_BYTE_INDEX] >>> VS0_BITS_SHIFT) & ONE_BIT_MASK;
    }

    /**
     * Gets the voted subsite for LVC1 based on the
     * SDRM_CNTL_PG_IDX_SSNUM_F3p12_L12B_S8_EV_2104-- Byte 3.
     * 
     *
     * @return 1 if the subsite is voted for LVC1, 0 otherwise.
     */
    private int getIsVotedSubSiteForLVC1()
    {
        return (data[THIRD_BYTE_INDEX] >>> VS1_BITS_SHIFT) & ONE_BIT_MASK;
    }

    /**
     * Gets the signal quality based on the SDRM_CNTL_PG_IDX_SSNUM_F3p13_L12B_S0_EV_2110-- Byte 3
     * bits 6-8.
     * 
     *
     * @return current signal quality.
     */
    private int calculateSignalQuality()
    {
        // Signal quality is the low three bits of byte 2, giving 0 to 7.
        return data[THIRD_BYTE_INDEX] & THREE_BIT_MASK;
    }

    /**
     * Gets the subsite signal quality.
     * 
     *
     * @return the subsite signal quality
     */
    public String getSubsiteSignalQuality()
    {
        // Signal quality applies only to analog voice. Every other state returns an empty string.
        if (state != SubsiteState.ANALOG_VOICE)
        {
            return "";
        }
        return Integer.toString(calculateSignalQuality());
    }
}
