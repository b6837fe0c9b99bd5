/*
 * Computes the inbound load of a port as a percentage of its link speed, by polling SNMP interface
 * counters and comparing them with the values saved at the previous poll. build attaches a
 * PortInLoad property to every port that carries a PortIfIndex. getValue later reads the counters
 * for that port's ifIndex, stores the new readings in the property's dictionary, and derives the
 * load from the differences. It uses either the 64-bit high-capacity counters, with speed in
 * Mbit/s, or the 32-bit counters, with speed in bit/s. The choice comes from what the dictionary
 * already holds or, if it holds neither, from probing the agent. The first poll of a port only
 * seeds the dictionary and reports 0.0.
 */
package cmf.psm.v1.fsm.ports.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibVariable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class PropertyHandlerPortInLoad extends AbstractPropertyHandler implements Exportable
{
	/**
	 * High-capacity counter set, read together with ifHighSpeed when the agent supports 64-bit
	 * counters.
	 */
	private static final MibVariableDeclaration ifHCInUcastPkts = declareMibVariable("ifHCInUcastPkts");
	private static final MibVariableDeclaration ifHighSpeed = declareMibVariable("ifHighSpeed");
	private static final MibVariableDeclaration ifHCInMulticastPkts = declareMibVariable("ifHCInMulticastPkts");
	private static final MibVariableDeclaration ifHCInBroadcastPkts = declareMibVariable("ifHCInBroadcastPkts");
	private static final MibVariableDeclaration ifHCInOctets        = declareMibVariable("ifHCInOctets");
	/**
	 * sysUpTime, read at instance .0, is the time base for both counter sets; the declarations
	 * after it are the 32-bit counters and ifSpeed in bit/s.
	 */
	private static final MibVariableDeclaration sysUpTime           = declareMibVariable("sysUpTime");
	private static final MibVariableDeclaration ifSpeed             = declareMibVariable("ifSpeed");
	private static final MibVariableDeclaration ifInUcastPkts       = declareMibVariable("ifInUcastPkts");
	private static final MibVariableDeclaration ifInNUcastPkts      = declareMibVariable("ifInNUcastPkts");
	private static final MibVariableDeclaration ifInOctets          = declareMibVariable("ifInOctets");

	private static final String PortInLoad            = declarePropertyType("PortInLoad");								// Property Types of this implementation

	/**
	 * Shared by all instances, and every constructor reapplies the same settings, so output has
	 * one or two fraction digits with a dot as separator: 0.853 formats as "0.85" and 5 as "5.0".
	 */
	private static final DecimalFormat formatter = new DecimalFormat();

	/**
	 * Registers the MIB files that hold the interface and system objects declared above.
	 */
	static
	{
		addMib("rfc2863.mib");
		addMib("rfc3418.mib");
	}

   public PropertyHandlerPortInLoad(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler)
	{
		super(agentHandler, deviceHandler);
		this.setDescription("FSM_DESCR_IN_LOAD_IF_TABLE");
		this.setStep("PortsGenerated");
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(1);
		formatter.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
   }

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type,PropertyTypeBrowser typeBrowser, String params)
	{
		ModelContainer ret = null;
		// Each qualifying port gets its own PortInLoad property; ports without PortIfIndex are
		// skipped because getValue needs that index for its SNMP queries.
		for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort,DslPort"))
		{
			if (port.getProperty("PortIfIndex") != null)
			{
				ret = port.addProperty(PortInLoad);
			}
		}
		// The last property added, or null when no port qualified.
		return ret;
	}


	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl)
	{
		if (propertyType.equals(PortInLoad))
		{
			// The property's dictionary carries the counter readings from the previous call and is
			// written back at the end, so this state lasts from one poll to the next.
			ModelContainerContents portLoad = this.deviceHandler.getModelContainer(modelContainerID).getModelContainerContents();
			// The ifIndex comes from the parent port's PortIfIndex and is appended to every
			// counter OID queried below.
			String ifIndex = this.deviceHandler.searchModelContainerContents(modelContainerID,"../PortIfIndex").getValue();
			double load = 0.0;
			boolean supportsCounter64 = false;
			// A nonzero stored 32-bit octet count means an earlier poll used the 32-bit path, and
			// a nonzero stored HC octet count means the 64-bit path; the agent is asked only when
			// neither is set.
			if (portLoad.getDictValueAsBigInteger("IfInOctets").intValue() != 0)
			{
				supportsCounter64 = false;
			}
			else if (portLoad.getDictValueAsBigInteger("IfHCInOctets").intValue() != 0)
			{
				supportsCounter64 = true;
			}
			else
			{	// we don't know if ifHCInUcastPkts or ifInUcastPkts is supported
				// first try ifHCInUcastPkts
				MibVariable ucastPktsVar = this.agentHandler.getSnmpVal(agentId, ifHCInUcastPkts.name, ifIndex);
				// The agent is taken to support 64-bit counters only when the probe's returned OID
				// string equals the ifIndex; any other answer falls back to the 32-bit counters.
				if (ucastPktsVar.getOidString().equals(ifIndex))
				{
					supportsCounter64 = true;
				}
			}
			/*
			 * convert to bit
			 */
			if (supportsCounter64) {
				// All six values are fetched in one request, and the indexes read below follow
				// this array order.
				MibVariableList list = this.agentHandler.getSnmpVals(agentId,
						new String[] { ifHighSpeed.name + "." + ifIndex,
								ifHCInUcastPkts.name + "." + ifIndex,
								ifHCInMulticastPkts.name + "." + ifIndex,
								ifHCInBroadcastPkts.name + "." + ifIndex,
								ifHCInOctets.name + "." + ifIndex,
								sysUpTime.name + ".0" });
				// ifHighSpeed is in Mbit/s, which is why the divisor below multiplies by 100
				// rather than dividing.
				long speed = list.getLongValue(0);// in MBit/s
				BigInteger ucastpkts = list.getBigIntegerValue(1);
				BigInteger multicastpkts = list.getBigIntegerValue(2);
				BigInteger broadcastpkts = list.getBigIntegerValue(3);
				BigInteger octets = list.getBigIntegerValue(4);
				BigInteger sysUpTimeValue = list.getBigIntegerValue(5);
				BigInteger ucastpkts_last = portLoad
						.getDictValueAsBigInteger("IfHCInUcastPkts");
				BigInteger multicastpkts_last = portLoad
						.getDictValueAsBigInteger("IfHCInMulticastPkts");
				BigInteger broadcastpkts_last = portLoad
						.getDictValueAsBigInteger("IfHCInBroadcastPkts");
				BigInteger octets_last = portLoad
						.getDictValueAsBigInteger("IfHCInOctets");
				BigInteger sysUpTime_last = portLoad
						.getDictValueAsBigInteger("SysUpTime");
				// Set new Values.
				portLoad.setDictValue("IfHCInUcastPkts", ucastpkts);
				// The new readings are stored before the range check, so the next poll measures
				// from this one even if this load is rejected.
				portLoad.setDictValue("IfHCInMulticastPkts", multicastpkts);
				portLoad.setDictValue("IfHCInBroadcastPkts", broadcastpkts);
				portLoad.setDictValue("IfHCInOctets", octets);
				portLoad.setDictValue("SysUpTime", sysUpTimeValue);
				// A zero previous sysUpTime marks the first poll, and a zero speed would give a
				// zero divisor; in both cases load stays 0.0.
				if ((sysUpTime_last.longValue() != 0) && (speed != 0)) {
					/*
					 * To calculate the Load, we need to calculate the difference between the last and the
					 * current value, count 160 bit per packet plus 8 bit per octet, and divide through
					 * 100*speed*delta_sysuptime.
					 * A negative difference means the counter wrapped around.
					 */
					BigInteger deltaUcastpkts = ucastpkts.subtract(ucastpkts_last);
					BigInteger deltaMulticastpkts = multicastpkts.subtract(multicastpkts_last);
					BigInteger deltaBroadcastpkts = broadcastpkts.subtract(broadcastpkts_last);
					BigInteger deltaOctets = octets.subtract(octets_last);
					BigInteger deltaSysUpTime = sysUpTimeValue.subtract(sysUpTime_last);
					// Multicast and broadcast packets are summed with unicast, so every received
					// packet adds 160 bits on top of its octets.
					BigInteger deltaPktSum = deltaUcastpkts.add(
							deltaMulticastpkts.add(deltaBroadcastpkts));
					// A negative delta is corrected by adding the 64-bit all-ones value; sysUpTime
					// is a 32-bit value and gets the 32-bit all-ones value instead.
					if (deltaUcastpkts.longValue() < 0) {
						deltaUcastpkts = deltaUcastpkts.add(new BigInteger("FFFFFFFFFFFFFFFF", 16));
					}
					if (deltaMulticastpkts.longValue() < 0) {
						deltaMulticastpkts = deltaMulticastpkts.add(new BigInteger("FFFFFFFFFFFFFFFF", 16));
					}
					if (deltaBroadcastpkts.longValue() < 0) {
						deltaBroadcastpkts = deltaBroadcastpkts.add(new BigInteger("FFFFFFFFFFFFFFFF", 16));
					}
					if (deltaPktSum.longValue() < 0) {
						deltaPktSum = deltaPktSum.add(new BigInteger("FFFFFFFFFFFFFFFF", 16));
					}
					if (deltaOctets.longValue() < 0) {
						deltaOctets = deltaOctets.add(new BigInteger("FFFFFFFFFFFFFFFF", 16));
					}
					if (deltaSysUpTime.longValue() < 0) {
						deltaSysUpTime = deltaSysUpTime.add(new BigInteger("FFFFFFFF", 16));
					}

					/*
					 *  speed is in Mbit/s, so the divisor uses (speed * 100)
					 */
					double divisor = (deltaSysUpTime.doubleValue()*(speed * 100));
					// Worked example: a speed of 1000 Mbit/s and a delta of 30000 ticks give a
					// divisor of 3,000,000,000. 1,000,000 packets and 300,000,000 octets give
					// 160,000,000 + 2,400,000,000 bits, so the load is about 0.853 percent.
					if (divisor  != 0.0) {
						load = ((deltaPktSum.multiply(new BigInteger("160")).add(deltaOctets.multiply(new BigInteger("8")))).doubleValue() )/divisor;
					}
					// Values outside 0 to 100 are logged together with the raw and delta counters,
					// and the method then returns null further down.
					if ((load < 0.0) || (load > 100.0)) {
						System.err.println("PortInLoad, Load out of range, 64 BIT");
						System.err.println("agent: " + this.agentHandler.getIpAddr(agentId) + " ifIndex: " + ifIndex +
								           " speed: " + speed + " divisor: " + divisor + " load: " + load);
						System.err.println("last " + ucastpkts_last + " "+ multicastpkts_last + " " + broadcastpkts_last + " " + octets_last + " " + sysUpTime_last);
						System.err.println("act  " + ucastpkts + " "+ multicastpkts + " " + broadcastpkts + " " + octets + " " + sysUpTimeValue);
						System.err.println("delta" + deltaUcastpkts + " " + deltaOctets + " " + deltaSysUpTime);
					}
				}
			} else {
				// Five values in one request: ifSpeed, unicast packets, non-unicast packets,
				// octets and sysUpTime, read below by these positions.
				MibVariableList list = this.agentHandler.getSnmpVals(agentId,
						new String[] { ifSpeed.name + "." + ifIndex,
								ifInUcastPkts.name + "." + ifIndex,
								ifInNUcastPkts.name + "." + ifIndex,
								ifInOctets.name + "." + ifIndex,
								sysUpTime.name + ".0" });
				// ifSpeed is in bit/s, so it is divided by 10000 to bring the result to the same
				// percentage scale as the 64-bit path.
				long speed = list.getLongValue(0);// in bit/s
				BigInteger ucastpkts = list.getBigIntegerValue(1);
				BigInteger nucastpkts = list.getBigIntegerValue(2);
				BigInteger octets = list.getBigIntegerValue(3);
				BigInteger sysUpTimeValue = list.getBigIntegerValue(4);
				BigInteger ucastpkts_last = portLoad
						.getDictValueAsBigInteger("IfInUcastPkts");
				BigInteger nucastpkts_last = portLoad
						.getDictValueAsBigInteger("IfInNUcastPkts");
				BigInteger octets_last = portLoad.getDictValueAsBigInteger("IfInOctets");
				BigInteger sysUpTime_last = portLoad.getDictValueAsBigInteger("SysUpTime");
				// Set new Values.
				portLoad.setDictValue("IfInUcastPkts", ucastpkts);
				portLoad.setDictValue("IfInNUcastPkts", nucastpkts);
				portLoad.setDictValue("IfInOctets", octets);
				portLoad.setDictValue("SysUpTime", sysUpTimeValue);
				// Same first-poll and zero-speed guard as the 64-bit path.
				if ((sysUpTime_last.longValue() != 0) && (speed != 0)) {
					/*
					 * To calculate the Load, we need to calculate the difference between the last and the
					 * current value, count 160 bit per packet plus 8 bit per octet, and divide through
					 * (speed/10000)*delta_sysuptime.
					 * A negative difference means the counter wrapped around.
					 */
					BigInteger deltaUcastpkts = ucastpkts.subtract(ucastpkts_last);
					BigInteger deltaNucastpkts = nucastpkts.subtract(nucastpkts_last);
					BigInteger deltaOctets = octets.subtract(octets_last);
					BigInteger deltaSysUpTime = sysUpTimeValue.subtract(sysUpTime_last);
					// The 32-bit counters and sysUpTime are all corrected with the 32-bit all-ones
					// value when their delta is negative.
					if (deltaUcastpkts.longValue() < 0) {
						deltaUcastpkts = deltaUcastpkts.add(new BigInteger("FFFFFFFF", 16));
					}
					if (deltaNucastpkts.longValue() < 0) {
						deltaNucastpkts = deltaNucastpkts.add(new BigInteger("FFFFFFFF", 16));
					}
					if (deltaOctets.longValue() < 0) {
						deltaOctets = deltaOctets.add(new BigInteger("FFFFFFFF", 16));
					}
					if (deltaSysUpTime.longValue() < 0) {
						deltaSysUpTime = deltaSysUpTime.add(new BigInteger("FFFFFFFF", 16));
					}

					/*
					 *  speed is in bit/s, so the divisor uses (speed / 10000)
					 */
					double divisor = (deltaSysUpTime.doubleValue()*(speed / 10000.0));
					// Worked example: a speed of 100,000,000 bit/s gives 10000 per tick, so 30000
					// ticks give a divisor of 300,000,000. 100,000 packets and 30,000,000 octets
					// give 256,000,000 bits, a load of about 0.853.
					if (divisor  != 0.0) {
						load = ((deltaUcastpkts.add(deltaNucastpkts)).multiply(new BigInteger("16"
								+ "0")).add(deltaOctets.multiply(new BigInteger("8"))).doubleValue()
								)/divisor;
					}
					if ((load < 0.0) || (load > 100.0)) {
						System.err.println("PortInLoad, Load out of range, 32 BIT");
						System.err.println("agent: " + this.agentHandler.getIpAddr(agentId) + " ifIndex: " + ifIndex +
								           " speed: " + speed + " divisor: " + divisor + " load: " + load);
						System.err.println("last " + ucastpkts_last + " "+ nucastpkts_last+ " " + octets_last + " " +  sysUpTime_last);
						System.err.println("act  " + ucastpkts + " "+ nucastpkts + " " + octets + " " +  sysUpTimeValue);
						System.err.println("delta" + deltaUcastpkts + " "+ deltaNucastpkts+ " " + deltaOctets + " " +  deltaSysUpTime);
					}
				}
			}
		// The dictionary is saved for every outcome, including first polls and out-of-range
		// results.
		this.deviceHandler.setModelContainerDict(portLoad);
		// An out-of-range load yields null, and nothing is added to addValueList.
		if (load < 0.0) return null;
		if (load > 100.0) return null;

		// The property is reported through addValueList, and its formatted value is also the
		// return value.
		addValueList.add(portLoad);
		portLoad.setValue(formatter.format(load));
		return portLoad.getValue();
		}
		// Any other property type is not handled here.
		return null;
	}
}
