/*
 * Reversibly scrambles a byte array with a character key, optionally zlib-compressing it first.
 * encode pads the data to a multiple of the key length and XORs each block with the key. It then
 * appends the pad length, the key characters and the key length, pads to a multiple of the key
 * length squared, transposes each square block, and appends a pad char and a check char. decode
 * undoes these steps in reverse order and needs an instance built with the same key. Both calls
 * work through the shared buffer and length fields that cleanData resets, so one instance must not
 * serve two calls at once.
 */
package cn.ralrilix.ditan.utils;

/**
 * 外编码处理功能类
 * 
 * 功能说明: 
 * 
 * 该类使用时一个实例对应一个种子
 */
public class ExtDefaultEncryptor
{
    /**
     * Key characters, also used as the XOR mask with one char per position in a block.
     */
    private char[] m_Seed = null;
    /**
     * 种子的个数
     */
    private int m_SeedCount = 0;
    /**
     * xBuff 即需要处理的数据
     */
    private char[] mp_XBuffer = null;
    /**
     * Number of chars in mp_XBuffer that are in use; steps grow or shrink it instead of
     * reallocating, except Complect.
     */
    private int    m_XBufferLen = 0;
    /**
     * 步进值常量
     */
    private static final int STEP = 6;
    private boolean isCompress=false;
    public ExtDefaultEncryptor( String key )
    {
        m_Seed = key.toCharArray();
        m_SeedCount = m_Seed.length;
    }
    public ExtDefaultEncryptor( String key ,boolean isCompress){
    	this(key);
    	this.isCompress=isCompress;
    }
    
    private void cleanData()
    {
        mp_XBuffer = null;
        m_XBufferLen = 0;
    }
    
    
    public byte[] encode( byte[] xByte ){
	    cleanData();
	    if(isCompress){
	    	xByte=ZipUtil.compressZlib(xByte);
	    }
	    if(xByte==null){
	    	return null;
	    }
        int xLen = xByte.length;
        // With n as the key length, the size covers the data plus the most the later steps add
        // before Complect. That is at most n-1 pad chars, the pad char, n key chars, the count
        // char and n²-1 block-pad chars.
        mp_XBuffer = new char[ xLen + m_SeedCount + m_SeedCount*2 + m_SeedCount*m_SeedCount ];
        for( int i=0 ; i<xLen ;i++ )
        {
            // Negative bytes sign-extend into the char, but XOR works bitwise and ReadXByte keeps
            // only the low 8 bits, so every byte value round-trips.
            mp_XBuffer[i] = ( char )xByte[i];
        }
        m_XBufferLen = xLen;
        // 对数据进行校准处理
        int pad = PreXOR( true );
        XOR();
        AfterXOR( pad , true );
        
        EncodeSeed();
        
        // 对整个数据块进行简单的转置处理
        int pad2 = PreComplect( true );
        Complect();
        AfterComplect( pad2 , true );
        
        return ReadXByte();
    }
    public byte[] decode( byte[] xByte )
    {
        cleanData();
        int xLen = xByte.length;
        mp_XBuffer = new char[ xLen  ];
        for( int i=0 ; i<xLen ;i++ )
        {
            mp_XBuffer[i] = ( char )xByte[i];
        }
        m_XBufferLen = xLen;
        // The steps run in reverse order. Transposing a square block twice restores it, so the
        // same Complect serves both directions.
        int pad2 = PreComplect( false );
        Complect();
        AfterComplect( pad2 , false );
        
        DecodeSeed();
        
        int pad = PreXOR( false );
        XOR();
        AfterXOR( pad , false );
        
        byte[] xByteBack = ReadXByte();
        if(isCompress){
        	xByteBack=ZipUtil.uncompressZlib(xByteBack);
        }
        return xByteBack;
    }
    private String ReadX()
    {
        if( mp_XBuffer==null ) 
            return null;
        StringBuilder xSB = new StringBuilder();
        for( int i=0 ; i<m_XBufferLen ;i++ )
        {
            xSB.append( mp_XBuffer[i] );
        }
        
        return xSB.toString();
    }
    private byte[] ReadXByte()
    {
        if( mp_XBuffer==null ) 
            return null;
        byte[] xByteBack = new byte[ m_XBufferLen ];
        for( int i=0 ; i<m_XBufferLen ;i++ )
        {
            xByteBack[i] = ( byte )mp_XBuffer[i];
        }
        return xByteBack;
    }
    private int PreXOR( boolean is4Encode )
    {
        int SeedCount = m_SeedCount;
        int pad = 0;
        if( is4Encode )
        {
            // Rounds the length up to a multiple of the key length, using slots that are zero from
            // allocation; 10 with a 4-char key gives a pad of 2.
            pad = m_XBufferLen % SeedCount;
            if( pad != 0 )
            {
                pad = SeedCount - pad;
            }
            m_XBufferLen += pad;
            return pad;
        }
        else
        {
            // On decode, the pad count is read back from the last char, which AfterXOR wrote.
            pad = mp_XBuffer[ m_XBufferLen-1 ];
            m_XBufferLen --;
            return pad;
        }
    }
    private void XOR()
    {
        if( mp_XBuffer == null )
        {
            return ;
        }
        int SeedCount = m_SeedCount;
        for( int i=0 ; i<m_XBufferLen ; i+=SeedCount)
        {
            for( int j=0 ; j<SeedCount ; j++)
            {
                // (a & ~s) | (~a & s) equals a ^ s, so applying it twice with the same key
                // restores the data.
                mp_XBuffer[i+j] = (char)( (mp_XBuffer[i+j]&(~m_Seed[j])) | (~mp_XBuffer[i+j]&(m_Seed[j])) );
            }
        }
    }
    
    private void AfterXOR( int pad , boolean is4Encode )
    {
        if( is4Encode )
        {
            mp_XBuffer[ m_XBufferLen ]= ( char )pad;
            m_XBufferLen ++;
        }
        else
        {
            m_XBufferLen -= pad;
        }
    }
    /**
     * 编码种子
     */
    private void EncodeSeed()
    {
        for( int i=0 ; i<m_SeedCount; i++)
        {
            mp_XBuffer[ m_XBufferLen + i ] =  m_Seed[i] ;
        }
        m_XBufferLen += m_SeedCount;
        // Stores the key length as one char after the key chars, where DecodeSeed reads it back.
        mp_XBuffer[ m_XBufferLen ] = ( char )m_SeedCount;
        m_XBufferLen ++ ;
    }
    /**
     * 解码种子
     */
    private void DecodeSeed()
    {
        // Reads the stored key length into m_SeedCount, then cuts off the count char and the
        // key-char slots; the chars the loop writes fall inside the range that is cut off.
        int SeedCount = mp_XBuffer[ m_XBufferLen-1 ];
        m_SeedCount = SeedCount;
        m_XBufferLen --;
        while( SeedCount>0 )
        {
            mp_XBuffer[ m_XBufferLen-SeedCount ] = m_Seed[ SeedCount-1 ];
            SeedCount =( char )SeedCount;
            SeedCount --;
        }
        m_XBufferLen -= m_SeedCount ;
    }
    
    private int PreComplect( boolean is4Encode )
    {
        int SeedCount = m_SeedCount;
        int Comp = SeedCount*SeedCount;
        if( is4Encode )
        {
            // Pads to a multiple of n², the size of one square block, so 18 with n=4 gains 14 and
            // becomes 32.
            int pad = m_XBufferLen % Comp;
            if( pad != 0 )
            {
                pad = Comp - pad;
            }
            m_XBufferLen += pad;
            return pad;
        }
        else
        {
            // Recomputes the check value from the full length, including both trailer chars, so it
            // matches what AfterComplect wrote.
            int Bsum = m_XBufferLen % 256;
            // 校验值为长度低8位与0x7E异或
            int Vsum = (Bsum & ~0x7E) | (~Bsum & 0x7E);
            
            char c1 = mp_XBuffer[ m_XBufferLen-1 ];
            char c0 = mp_XBuffer[ m_XBufferLen-2 ];
            
            m_XBufferLen -= 2;
            // The trailer order depends on which value was larger, so the pad is whichever of the
            // last two chars is not the check value. When the two are equal, either char gives the
            // right pad.
            return ( c1 != Vsum) ? c1 : c0;
            
        }
    }
    private void AfterComplect( int pad , boolean is4Encode )
    {
        int Bsum = 0;
        int Vsum = 0;
        if( is4Encode )
        {
            // The length counts the two trailer chars still to be written. For example, 34 XOR
            // 0x7E is 92, which is larger than a pad of 14, so 92 is written first and 14 last.
            Bsum = ( m_XBufferLen + 2 ) % 256;
            // 校验值为长度低8位与0x7E异或
            Vsum = (Bsum & ~0x7E) | (~Bsum & 0x7E);
            
            char c1 = (char)pad;
            char c0 = (char)Vsum;
            
            if( Vsum > pad )
            {
                mp_XBuffer[ m_XBufferLen ] = c0;
                m_XBufferLen ++;
                mp_XBuffer[ m_XBufferLen ] = c1;
                m_XBufferLen ++;
            }
            else
            {
                mp_XBuffer[ m_XBufferLen ] = c1;
                m_XBufferLen ++;
                mp_XBuffer[ m_XBufferLen ] = c0;
                m_XBufferLen ++;
            }
        }
        else
        {
            // Removes the block padding once the trailer chars are gone.
            m_XBufferLen -= pad;
        }
    }
    private void Complect()
    {
        if( mp_XBuffer == null )
        {
            return ;
        }
        // The two extra slots let AfterComplect append the trailer chars after this copy replaces
        // mp_XBuffer.
        char [] m_XBufferBK = new char[ m_XBufferLen+2 ];
        for( int k=0 ; k<m_XBufferLen+2 ;k++ )
        {
            m_XBufferBK[k] = 0;
        }
        
        
        int SeedCount = m_SeedCount;
        int Comp = ( SeedCount*SeedCount );
        // 开始进行数据转置操作
        int count = 0;
        int offset = 0;
        while( count < m_XBufferLen)
        {
            for( int j=0 ; j<SeedCount ; j++)
            {
                // Reads each block column by column, so the output takes input j + k in turn, a
                // transpose of each n-by-n block. With n=2, the block a b c d becomes a c b d.
                for( int k=0 ; k<Comp ;k+=SeedCount )
                {
                    m_XBufferBK[offset ++] = mp_XBuffer[count + j + k];
                }
            }
            count += Comp;
        }
        mp_XBuffer = new char[ m_XBufferLen+2 ];
        for( int y=0 ; y<mp_XBuffer.length ;y++ )
        {
            mp_XBuffer[y] = m_XBufferBK[y] ;
        }
    }

}
