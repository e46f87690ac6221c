/*
 * Records raw PCM fragments with the base class behavior unchanged.
 */
package fox.core.ext.audio.recoder;

class PcmRecord extends BaseRecord {



}
