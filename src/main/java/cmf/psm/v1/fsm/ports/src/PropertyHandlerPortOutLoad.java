/*
 * Computes the outbound load of a network port as a percentage of its speed, using two successive
 * SNMP samples of its transmit counters and sysUpTime. build attaches the PortOutLoad property to
 * every port container of the listed kinds that has a PortIfIndex. getValue later polls the agent
 * for that ifIndex, stores the new counters in the property's dictionary, and derives the load
 * from the difference to the previously stored values. That dictionary is the only state kept
 * between calls, so the first poll of a port yields 0.0 and only later polls give a real load.
 * 64-bit HC counters with ifHighSpeed are used when the port has them; otherwise 32-bit counters
 * with ifSpeed are used.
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

public class PropertyHandlerPortOutLoad extends AbstractPropertyHandler implements Exportable {

	private static final MibVariableDeclaration ifHCOutUcastPkts = declareMibVariable("ifHCOutUcastPkts");
	private static final MibVariableDeclaration ifHighSpeed = declareMibVariable("ifHighSpeed");
	private static final MibVariableDeclaration ifHCOutMulticastPkts = declareMibVariable("ifHCOutMulticastPkts");
	private static final MibVariableDeclaration ifHCOutBroadcastPkts = declareMibVariable("ifHCOutBroadcastPkts");
	private static final MibVariableDeclaration ifHCOutOctets = declareMibVariable("ifHCOutOctets");
	private static final MibVariableDeclaration sysUpTime = declareMibVariable("sysUpTime");
	private static final MibVariableDeclaration ifSpeed = declareMibVariable("ifSpeed");
	private static final MibVariableDeclaration ifOutUcastPkts = declareMibVariable("ifOutUcastPkts");
	private static final MibVariableDeclaration ifOutNUcastPkts = declareMibVariable("ifOutNUcastPkts");
	private static final MibVariableDeclaration ifOutOctets = declareMibVariable("ifOutOctets");

	private static final String PortOutLoad = declarePropertyType("PortOutLoad");

	static {
		// The interface counters are defined in RFC 2863 and sysUpTime in RFC 3418, so both MIB
		// files are added for the variables declared above.
		addMib("rfc2863.mib");
		addMib("rfc3418.mib");
	}

	/**
	 * This formatter is shared by all instances, and each constructor applies the same settings to
	 * it. A load of 7 prints as "7.0" and 12.3456 as "12.35", always with a dot as the decimal
	 * separator.
	 */
	private static DecimalFormat formatter = new DecimalFormat();


	public PropertyHandlerPortOutLoad(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);

		setDescription("FSM_DESCR_OUT_LOAD_IF_TABLE");
		setStep("PortsGenerated");

		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(1);
		formatter.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl, PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		// Stays null when no port qualifies; otherwise it holds the property added last, which is
		// what build returns.
		ModelContainer ret = null;

		//Iterate over all port instances that contain a PortIfIndex property
		//Build only in this case
		for (ModelContainer port : device.getContainerLists("Port,PortInterface,MobilePort,DslPort")) {
			// Ports without PortIfIndex get no PortOutLoad, because getValue reads the ifIndex
			// from that sibling property.
			if (port.getProperty("PortIfIndex") != null)
				ret = port.addProperty(PortOutLoad);
		}

		return ret;
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {

		// Any other property type falls through to a null result.
		if (propertyType.equals(PortOutLoad)) {

			// The property's own contents also serve as the store for the previous sample: its
			// dictionary keeps the last counter values and SysUpTime between polls.
			ModelContainerContents portLoad = deviceHandler.getModelContainer(modelContainerID).getModelContainerContents();
			// The ifIndex comes from the sibling PortIfIndex property that build required before
			// adding this one.
			String ifIndex = deviceHandler.searchModelContainerContents(modelContainerID, "../PortIfIndex").getValue();

			double load = 0;
			boolean supportsCounter64 = false;

			// Chooses the counter width. A stored nonzero 32-bit octet count means the port was
			// sampled with 32-bit counters before, and a stored nonzero HC octet count means
			// 64-bit. With neither stored, the agent is probed once.
			if(portLoad.getDictValueAsBigInteger("IfOutOctets").intValue() != 0) {
				supportsCounter64 = false;
			} else if(portLoad.getDictValueAsBigInteger("IfHCOutOctets").intValue() != 0) {
				supportsCounter64 = true;
			} else {
				MibVariable ucastPktsVar = agentHandler.getSnmpVal(agentId, ifHCOutUcastPkts.name, ifIndex);
				// The probe counts as success only when the returned OID string equals the
				// requested ifIndex.
				if(ucastPktsVar.getOidString().equals(ifIndex)) supportsCounter64 = true;
			}


			if(supportsCounter64){

				MibVariableList list = agentHandler.getSnmpVals(agentId, new String[]{
						ifHighSpeed.name + "." + ifIndex,
						ifHCOutUcastPkts.name + "." + ifIndex,
						ifHCOutMulticastPkts.name + "." + ifIndex,
						ifHCOutBroadcastPkts.name + "." + ifIndex,
						ifHCOutOctets.name + "." + ifIndex,
						sysUpTime.name + ".0"});

				// List positions follow the request array above, and ifHighSpeed is in Mbit/s.
				long speed = list.getLongValue(0);

				BigInteger ucastpkts = list.getBigIntegerValue(1);
				BigInteger multicastpkts = list.getBigIntegerValue(2);
				BigInteger broadcastpkts = list.getBigIntegerValue(3);
				BigInteger octets = list.getBigIntegerValue(4);
				BigInteger sysUpTimeValue = list.getBigIntegerValue(5);

				// Only HC keys are read and written in this branch, so once a nonzero
				// IfHCOutOctets is stored, later polls skip the probe.
				BigInteger ucastpkts_last = portLoad.getDictValueAsBigInteger("IfHCOutUcastPkts");
				BigInteger multicastpkts_last  = portLoad.getDictValueAsBigInteger("IfHCOutMulticastPkts");
				BigInteger broadcastpkts_last  = portLoad.getDictValueAsBigInteger("IfHCOutBroadcastPkts");
				BigInteger octets_last = portLoad.getDictValueAsBigInteger("IfHCOutOctets");
				BigInteger sysUpTime_last = portLoad.getDictValueAsBigInteger("SysUpTime");

				// New values are written back before the previous sample is checked, so the first
				// poll only primes the dictionary and the next poll has a baseline.
				portLoad.setDictValue("IfHCOutUcastPkts",ucastpkts);
				portLoad.setDictValue("IfHCOutMulticastPkts",multicastpkts);
				portLoad.setDictValue("IfHCOutBroadcastPkts",broadcastpkts);
				portLoad.setDictValue("IfHCOutOctets",octets);
				portLoad.setDictValue("SysUpTime",sysUpTimeValue);

				// With no stored SysUpTime the load stays 0, and with speed 0 it also stays 0
				// instead of dividing by zero.
				if (sysUpTime_last.longValue() != 0L) {    /* no previous sample */
					if (speed != 0L) {                     /* div by 0, null speed (virtual interfaces), no load */

						BigInteger deltaUcastpkts, deltaMulticastpkts, deltaBroadcastpkts, deltaOctets, deltaSysUpTime, deltaPktSum;

						deltaUcastpkts = ucastpkts.subtract(ucastpkts_last);
						deltaMulticastpkts = multicastpkts.subtract(multicastpkts_last);
						deltaBroadcastpkts = broadcastpkts.subtract(broadcastpkts_last);
						deltaOctets = octets.subtract(octets_last);
						deltaSysUpTime = sysUpTimeValue.subtract(sysUpTime_last);

						// The sum is built from the raw, uncorrected deltas, so it needs its own
						// wrap correction below, independent of its three parts.
						deltaPktSum = deltaUcastpkts.add(deltaMulticastpkts).add(deltaBroadcastpkts);

						/* overflow compensation */
						if (deltaUcastpkts.longValue() < 0)
							deltaUcastpkts = deltaUcastpkts.add(new BigInteger("FFFFFFFFFFFFFFFF", 16));
						if (deltaMulticastpkts.longValue() < 0)
							deltaMulticastpkts = deltaMulticastpkts.add(new BigInteger("FFFFFFFFFFFFFFFF", 16));
						if (deltaBroadcastpkts.longValue() < 0)
							deltaBroadcastpkts = deltaBroadcastpkts.add(new BigInteger("FFFFFFFFFFFFFFFF", 16));
						if (deltaPktSum.longValue() < 0)
							deltaPktSum = deltaPktSum.add(new BigInteger("FFFFFFFFFFFFFFFF", 16));
						if (deltaOctets.longValue() < 0)
							deltaOctets = deltaOctets.add(new BigInteger("FFFFFFFFFFFFFFFF", 16));
						// sysUpTime is a 32-bit TimeTicks value, so its wrap correction adds
						// 2^32-1 rather than the 64-bit amount used for the counters.
						if (deltaSysUpTime.longValue() < 0)
							deltaSysUpTime = deltaSysUpTime.add(new BigInteger("FFFFFFFF", 16));

						// Load in percent is bits / (ticks/100 s × speed×10^6 bit/s) × 100, which
						// reduces to bits / (ticks × speed × 100). Example: 1000 Mbit/s over 3000
						// ticks (30 s) gives divisor 300,000,000; 375,000,000 octets and no
						// packets give 3,000,000,000 bits and a load of 10.0.
						double divisor = deltaSysUpTime.doubleValue() * (speed*100); /* ifHighSpeed in Mbit/s */
						// The numerator counts 8 bits per octet plus 160 bits for each packet.
						if (divisor != 0D)     /* div by 0 */
							load = ((deltaPktSum.multiply(new BigInteger("160")).add(deltaOctets.multiply(new BigInteger("8")))).doubleValue()) / divisor; /* load */

						// Out-of-range results are only logged here; the counters are still saved
						// and the method returns null further down.
						if (load < 0 || load > 100) {
							System.err.println("PortOutLoad, Load out of range, 64 BIT");
							System.err.println("agent: "
									+ agentHandler.getIpAddr(agentId)
									+ " ifIndex: "
									+ ifIndex + " speed: " + speed
									+ " divisor: " + divisor + " load: "
									+ load);
							System.err.println("last " + ucastpkts_last + " " + multicastpkts_last + " " + broadcastpkts_last + " " +octets_last + " " +sysUpTime_last);
							System.err.println("act  " + ucastpkts + " " + multicastpkts + " " + broadcastpkts + " " + octets + " " +sysUpTimeValue);
							System.err.println("delta" + deltaUcastpkts + " " + deltaOctets + " " + deltaSysUpTime);
						}
					}
				}
			}

			else{

				MibVariableList list = agentHandler.getSnmpVals(agentId, new String[]{
						ifSpeed.name + "." + ifIndex,
						ifOutUcastPkts.name + "." + ifIndex,
						ifOutNUcastPkts.name + "." + ifIndex,
						ifOutOctets.name + "." + ifIndex,
						sysUpTime.name + ".0"});

				long speed = list.getLongValue(0);

				BigInteger ucastpkts = list.getBigIntegerValue(1);
				BigInteger nucastpkts = list.getBigIntegerValue(2);
				BigInteger octets = list.getBigIntegerValue(3);
				BigInteger sysUpTimeValue = list.getBigIntegerValue(4);

				// Only 32-bit keys are touched in this branch, so once a nonzero IfOutOctets is
				// stored, later polls stay on 32-bit counters without probing.
				BigInteger ucastpkts_last = portLoad.getDictValueAsBigInteger("IfOutUcastPkts");
				BigInteger nucastpkts_last  = portLoad.getDictValueAsBigInteger("IfOutNUcastPkts");
				BigInteger octets_last = portLoad.getDictValueAsBigInteger("IfOutOctets");
				BigInteger sysUpTime_last = portLoad.getDictValueAsBigInteger("SysUpTime");

				portLoad.setDictValue("IfOutUcastPkts",ucastpkts);
				portLoad.setDictValue("IfOutNUcastPkts",nucastpkts);
				portLoad.setDictValue("IfOutOctets",octets);
				portLoad.setDictValue("SysUpTime",sysUpTimeValue);

				if (sysUpTime_last.longValue() != 0L) {    /* no previous sample */
					if (speed != 0L) {                     /* div by 0, null speed (virtual interfaces), no load */

						BigInteger deltaUcastpkts, deltaNucastpkts, deltaOctets, deltaSysUpTime;

						deltaUcastpkts = ucastpkts.subtract(ucastpkts_last);
						deltaNucastpkts = nucastpkts.subtract(nucastpkts_last);
						deltaOctets = octets.subtract(octets_last);
						deltaSysUpTime = sysUpTimeValue.subtract(sysUpTime_last);

						/* overflow compensation */
						if (deltaUcastpkts.longValue() < 0)
							deltaUcastpkts = deltaUcastpkts.add(new BigInteger("FFFFFFFF", 16));
						// 32-bit counters wrap at 2^32, so each negative delta here gets 2^32-1
						// added.
						if (deltaNucastpkts.longValue() < 0)
							deltaNucastpkts = deltaNucastpkts.add(new BigInteger("FFFFFFFF", 16));
						if (deltaOctets.longValue() < 0)
							deltaOctets = deltaOctets.add(new BigInteger("FFFFFFFF", 16));
						if (deltaSysUpTime.longValue() < 0)
							deltaSysUpTime = deltaSysUpTime.add(new BigInteger("FFFFFFFF", 16));

						// ifSpeed is in bit/s, so dividing it by 10000 gives the same percent
						// scaling as the 64-bit branch. Example: 100,000,000 bit/s over 1000 ticks
						// (10 s) gives divisor 10,000,000; 12,500,000 octets with no packets give
						// 100,000,000 bits and a load of 10.0.
						double divisor = deltaSysUpTime.doubleValue() * (speed/10000.0);
						/* div 10000: ifSpeed in bit/s, sysUpTime in 1/100 s, load in percent */
						if (divisor != 0D)     /* div by 0 */
							load = ((deltaUcastpkts.add(deltaNucastpkts).multiply(new BigInteger("160")).add(deltaOctets.multiply(new BigInteger("8")))).doubleValue()) / divisor; /* load */
						if (load < 0 || load > 100) {
							System.err.println("PortOutLoad, Load out of range, 32 BIT");
							System.err.println("agent: "
									+ agentHandler.getIpAddr(agentId)
									+ " ifIndex: "
									+ ifIndex + " speed: " + speed
									+ " divisor: " + divisor + " load: "
									+ load);
							System.err.println("last " + ucastpkts_last + " " + nucastpkts_last+ " " +octets_last + " " +sysUpTime_last);
							System.err.println("act  " + ucastpkts + " " + nucastpkts + " " + octets + " " +sysUpTimeValue);
							System.err.println("delta" + deltaUcastpkts + " " + deltaNucastpkts+ " " + deltaOctets + " " + deltaSysUpTime);
						}
					}
				}
			}
			// The dictionary is persisted before the range check, so even a rejected sample
			// becomes the baseline for the next poll.
			deviceHandler.setModelContainerDict(portLoad);
			// A load below 0 or above 100 yields null and is not added to addValueList.
			if (load < 0) return null;
			if (load > 100) return null;


			// Accepted loads, including the 0 of a first poll, are queued in addValueList and
			// stored as the formatted text that is also returned.
			addValueList.add(portLoad);
			portLoad.setValue(formatter.format(load));
			return portLoad.getValue();
		}
		return null;
	}
}
