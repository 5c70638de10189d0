package com.evernote.eninkcontrol.touch;

/**
 * Interface for Filter, which can generate vectors for application's render
 */
public interface IVectorsProducer
{
};
